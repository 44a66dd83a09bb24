package message;

/**
 * A response with a fixed code and button name.
 */
public class DefaultResponse implements Response {
    private int code;
    private String name;

    public DefaultResponse(int aCode, String aName) {
        code = aCode;
        name = aName;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
