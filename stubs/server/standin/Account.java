// Stand-in servers for wpchat (not the product's servers): an account of the stand-in Store.
// Public fields are named like the keys of the login reply (/api/login.htm); lock the Store while reading or writing.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Account {
    public String accountId;      // 32 chars
    public String username;
    public String phone;
    public String password;       // plain text (the login reply sends encodeBySelf of it)
    public String realname;
    public int ownertype;         // 1 student, 2 teacher, 3 parent, 11-15 other
    public String headIcon = "";
    public String photourl = "";
    public String unitId = "";
    public String unitname = "";
    public String email = "";
    public String remark = "";
    public String drawpassword = ""; // MD5 of the 6-digit withdraw pin, "" when not set
    public String code = "";
    public int starlevel;
    public long balance;          // fen; change it through Store.addMoney so the ledger follows
    public long score;            // change it through Store.addScore so the ledger follows
    public final List<Store.Order> orderAgencys = new ArrayList<Store.Order>();
}
