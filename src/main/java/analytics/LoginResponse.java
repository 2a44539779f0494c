/*
 * Read-only serializable login result: the user data, a numeric result type and a new-registration
 * flag. Gson fills the flag from either "newReg" or "isNewRigister".
 */
package analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse implements Serializable
{
    private static final long serialVersionUID = 1L;
    private UserData user;
    private int resultType;

    @SerializedName(value = "newReg", alternate = { "isNewRigister" })
    private boolean newReg;

    public UserData getUser() {
        return user;
    }

    public int getResultType() {
        return resultType;
    }

    public boolean isNewReg() {
        return newReg;
    }
}
