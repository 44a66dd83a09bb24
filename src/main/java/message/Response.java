package message;

/**
 * getCode is what showMessage returns; getName labels the button and should be unique within a
 * message.
 */
public interface Response {
    public int getCode();
    public String getName();
}
