/** Placeholder: the account operations of the stand-in login server (owned by "account"). */
public class AccountOps {
    static byte[] handle(int command, java.io.DataInputStream body, java.util.Map<String, LoginServer.Account> accounts) {
        return null;
    }
}
