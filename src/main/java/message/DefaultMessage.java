/*
 * Mutable Message whose responses sit in a list that add and remove change in place. The default
 * constructor gives an error-type message with code ME-0, empty title, body and details, no
 * responses and default index 0, so a response must be added before MessageHandler can show it.
 */
package message;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class DefaultMessage implements Message {
    private static final String DEFAULT_CODE = "ME-0";
    private String code;
    private int type;
    private String body;
    private String details;
    private String title;
    private ArrayList responses;
    /**
     * Position in the response list of the preselected button, not a response code.
     */
    private int defaultResponse;
    public DefaultMessage() {
        this(DEFAULT_CODE, JOptionPane.ERROR_MESSAGE,"", "", "",
                new Response[0], 0);
    }
    public DefaultMessage(String aCode, int aType, String aTitle,
            String aBody, String aDetails, Response[] aResponses,
            int aDefaultResponse) {
        responses = new ArrayList();
        setCode(aCode);
        setType(aType);
        setTitle(aTitle);
        setBody(aBody);
        setDetails(aDetails);
        // Copies the array's elements, so later changes to the caller's array do not reach this
        // message.
        for(int i =0; i< aResponses.length; i++) {
            responses.add(aResponses[i]);
        }
        setDefaultResponse(aDefaultResponse);
    }
    public String getCode() {
        return code;
    }
    public void setCode(String aCode) {
        code = aCode;
    }
    public int getType() {
        return type;
    }
    public void setType(int aType) {
        type = aType;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String aTitle) {
        title = aTitle;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String aBody) {
        body = aBody;
    }
    public String getDetails() {
        return details;
    }
    public void setDetails(String aDetails) {
        details = aDetails;
    }
    /**
     * Builds a new array on each call, so changing the returned array leaves the list as it is.
     */
    public Response[] getResponses() {
        Response[]
                     tmpRtn = 
            new Response[responses.size()];
        
        for(int i = 0; i < tmpRtn.length; i++) {
            tmpRtn[i] = (Response) responses.get(i);
        }
        return tmpRtn;
    }
    public void add(Response aResponse) {
        responses.add(aResponse);
    }
    public void remove(Response aResponse) {
        responses.remove(aResponse);
    }
    public int getDefaultResponse() {
        return defaultResponse;
    }
    public void setDefaultResponse(int aResponse) {
        defaultResponse = aResponse;
    }
}
