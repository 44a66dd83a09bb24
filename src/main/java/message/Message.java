/*
 * Getters for the code, dialog type, texts, responses and default index MessageHandler shows.
 */
package message;

public interface Message {
    public String getCode();
    public int getType();
    public String getTitle();
    public String getBody();
    public String getDetails();
    public Response[] getResponses();
    public int getDefaultResponse();
}
