import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Stands in for the login server's account security service: password and advanced password
 * changes, password recovery, phone / e-mail / ID document binding and account freezing, worked
 * out from the request and the in-memory accounts of LoginServer. Requests are the packets that
 * MainGameCanvas's account requests (sendChangePassword and the others) write; each reply is the
 * packet handlePacket reads for minus that command (big-endian, strings as writeUTF).
 */
public class AccountOps {
    /** Answers commands 14, 20, 21, 26 to 31 and 33; the reply starts with its command byte. */
    static byte[] handle(int command, DataInputStream body, Map<String, LoginServer.Account> accounts) throws IOException {
        String result;
        boolean done = false;
        if (command == 14) {
            boolean advanced = body.readByte() == 1;
            LoginServer.Account a = accounts.get(body.readUTF());
            String old = body.readUTF();
            String changed = body.readUTF();
            result = refusal(a, command);
            if (result != null) {
            } else if (advanced && a.advancedPassword.equals("")) {
                result = "Расширенный пароль ещё не установлен";
            } else if (!old.equals(advanced ? a.advancedPassword : a.password)) {
                result = advanced ? "Неверный старый расширенный пароль" : "Неверный старый пароль";
            } else {
                if (advanced) {
                    a.advancedPassword = changed;
                } else {
                    a.password = changed;
                }
                result = advanced ? "Расширенный пароль изменён" : "Пароль изменён";
                done = true;
            }
        } else if (command == 20 || command == 21 || command == 33) {
            body.skipBytes(4); // the 1, 5, 2, 0x0B header
            LoginServer.Account a = accounts.get(body.readUTF());
            String second = body.readUTF();
            result = refusal(a, command);
            if (result != null) {
            } else if (command == 20) {
                String advanced = body.readUTF();
                if (!a.password.equals(second)) {
                    result = "Неверный пароль";
                } else if (!a.advancedPassword.equals("")) {
                    result = "Расширенный пароль уже установлен";
                } else {
                    a.advancedPassword = advanced;
                    result = "Расширенный пароль установлен";
                }
            } else if (a.idNumber.equals("") || !a.idNumber.equals(second)) {
                result = "Номер документа не совпадает с привязанным";
            } else if (a.frozen == (command == 21)) {
                result = a.frozen ? "Счёт уже заморожен" : "Счёт не заморожен";
            } else {
                a.frozen = command == 21;
                result = a.frozen ? "Счёт заморожен" : "Счёт разморожен";
            }
        } else if (command == 26) {
            LoginServer.Account a = accounts.get(body.readUTF());
            boolean byPhone = body.readByte() == 0;
            result = refusal(a, command);
            if (result != null) {
            } else if ((byPhone ? a.phone : a.email).equals("")) {
                result = byPhone ? "К счёту не привязан телефон" : "К счёту не привязан e-mail";
            } else {
                result = (byPhone ? "Пароль отправлен на телефон " : "Пароль отправлен на e-mail ") + (byPhone ? a.phone : a.email);
                done = true;
            }
        } else {
            LoginServer.Account a = accounts.get(body.readUTF());
            String password = body.readUTF();
            result = refusal(a, command);
            if (command == 31) {
                String advanced = body.readUTF();
                String realName = body.readUTF();
                byte idType = body.readByte();
                String idNumber = body.readUTF();
                if (result != null) {
                } else if (!a.password.equals(password)) {
                    result = "Неверный пароль";
                } else if (a.advancedPassword.equals("") || !a.advancedPassword.equals(advanced)) {
                    result = "Неверный расширенный пароль";
                } else if (!a.idNumber.equals("")) {
                    result = "Документ уже привязан";
                } else {
                    a.realName = realName;
                    a.idType = idType;
                    a.idNumber = idNumber;
                    result = "Документ привязан";
                    done = true;
                }
            } else if (result != null) {
            } else if (a.advancedPassword.equals("") || !a.advancedPassword.equals(password)) {
                result = "Неверный расширенный пароль";
            } else {
                boolean phone = command == 27 || command == 28;
                String bound = phone ? a.phone : a.email;
                String what = phone ? "Телефон" : "E-mail";
                if (command == 27 || command == 29) {
                    if (!bound.equals("")) {
                        result = what + " уже привязан: " + bound;
                    } else {
                        bound = body.readUTF();
                        result = what + " " + bound + " привязан";
                        done = true;
                    }
                } else if (bound.equals("")) {
                    result = what + " не привязан";
                } else {
                    result = what + " " + bound + " отвязан";
                    bound = "";
                    done = true;
                }
                if (phone) {
                    a.phone = bound;
                } else {
                    a.email = bound;
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(-command);
        if (command == 14 || (command >= 26 && command <= 31)) {
            out.writeByte(done ? 1 : 0);
        }
        out.writeUTF(result);
        return bytes.toByteArray();
    }

    /** The refusal every operation shares: no such account, or a frozen one (only unfreezing goes on). */
    private static String refusal(LoginServer.Account a, int command) {
        if (a == null) {
            return "Нет такого счёта";
        }
        return a.frozen && command != 33 && command != 21 ? "Счёт заморожен" : null;
    }
}
