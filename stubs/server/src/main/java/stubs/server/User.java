// Stand-in for a forum member as the backend stand-in keeps it (profile fields, credits).
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

/** A forum member. Field names follow the Discuz space record (endpoints.md §1.7 Space). */
public class User {
    public String uid = "0";
    public String username = "";
    public String password = "";
    public String email = "";
    /** "1" admin, "4".."6" banned, "10".."15" member levels. */
    public String groupid = "10";
    /** "0" none, "1" VIP, "2" SVIP. */
    public String avatarstatus = "0";
    /** VIP expiry, unix seconds. */
    public String vipTime = "0";
    /** "-1" frozen. */
    public String status = "0";
    public String regdate = "0";
    public String mobile = "";
    public String realname = "";
    public String idcard = "";
    public String alipay = "";
    public String openid = "";
    public String unionid = "";
    /** nickname */
    public String field1 = "";
    /** avatar URL, "" = the avatar endpoint */
    public String field2 = "";
    /** WeChat openid, "" = not bound */
    public String field3 = "";
    /** coin, balance (both in 1/cashRate yuan), diamonds, power (算力) */
    public String extcredits1 = "0";
    public String extcredits2 = "0";
    public String extcredits3 = "0";
    public String extcredits4 = "0";
    /** the inviter's uid, "0" = none */
    public String fromUid = "0";
    public String imToken = "";
    /** area extras */
    public Map<String, String> ext = new LinkedHashMap<>();

    transient State state;

    /** The value of extcredits1..4 as a number. */
    public double credit(String field) {
        try {
            return Double.parseDouble(get(field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Changes extcredits1..4 by delta and records a row in state.creditLogs. */
    public void addCredit(String field, double delta, String note) {
        String value = format(credit(field) + delta);
        switch (field) {
            case "extcredits1": extcredits1 = value; break;
            case "extcredits2": extcredits2 = value; break;
            case "extcredits3": extcredits3 = value; break;
            case "extcredits4": extcredits4 = value; break;
            default: throw new IllegalArgumentException(field);
        }
        if (state != null) {
            state.creditLogs.add(new State.CreditLog(state.nextId("creditlog"), uid, field, format(delta), value, note));
        }
    }

    private String get(String field) {
        switch (field) {
            case "extcredits1": return extcredits1;
            case "extcredits2": return extcredits2;
            case "extcredits3": return extcredits3;
            case "extcredits4": return extcredits4;
            default: throw new IllegalArgumentException(field);
        }
    }

    /** A number as text without needless decimals: 12, 0.5. */
    public static String format(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
