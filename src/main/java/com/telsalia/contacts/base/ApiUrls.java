/*
 * Holds the app's server endpoints as public string constants, spread over three subdomains of one
 * domain and served over both http and https. The class has no methods and keeps no state beyond
 * these final fields. A caller reads a constant and, when the URL ends in a parameter name
 * followed by '=', appends a value to build the request URL. Each URL is written out as a full
 * literal. None is derived from HOST, HOST_API or APP_ID, so editing one of those leaves every
 * other URL unchanged.
 */
package com.telsalia.contacts.base;

/**
 * No constructor is declared, so Java supplies a public no-argument one, and an instance would
 * carry nothing because every field is static. Each field is a static final String set from a
 * literal, which makes it a compile-time constant. The compiler copies the value into every class
 * that reads it, so a caller picks up a changed URL only once that caller is recompiled too.
 */
public class ApiUrls {

    /**
     * Held as a string, not a number. The union-host URLs below write appid=1 into their own
     * literals instead of reading this field, so changing it leaves those queries as they are.
     */
    public static final String APP_ID = "1";

    /**
     * Declared beside APP_ID, but nothing in this class reads it. Any use is in callers, which
     * receive the literal inlined like every other constant here.
     */
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * This is a bare root with a trailing '/', so a relative path is appended without a leading
     * slash, as in HOST + "a/b". The www-host URLs below spell the host out again and do not start
     * from this field.
     */
    public static final String HOST = "http://www.taskapp.example/";

    /**
     * Same form as HOST, for the m subdomain over http. Many constants below reach m over https,
     * so a URL built on this root and one taken from a constant can differ in scheme.
     */
    public static final String HOST_API = "http://m.taskapp.example/";

    /**
     * This URL is complete, with its query already ending in mobile=2. A caller adding parameters
     * must start each one with '&', as in BASE_COMMON + "&k=v".
     */
    public static final String BASE_COMMON = "https://m.taskapp.example/plugin.php?id=yz_base:index&ac=common&mobile=2";

    /**
     * This entry and the login and profile entries call the mobile API index.php with module and
     * mod selectors. Most other entries go through plugin.php with id and ac instead, yet both
     * styles here share the m host over https.
     */
    public static final String BASE_REGISTER = "https://m.taskapp.example/api/mobile/index.php?module=register&mod=joinus&mobile=2";

    public static final String BASE_REGISTER_BEFORE = "https://m.taskapp.example/plugin.php?id=yz_base:index&ac=regbefore&mobile=2";

    /**
     * action=login and loginsubmit=yes are fixed inside the literal, so a caller adds only its own
     * parameters.
     */
    public static final String BASE_LOGIN = "https://m.taskapp.example/api/mobile/index.php?module=login&mod=logging&action=login&loginsubmit=yes&mobile=2";

    public static final String BASE_PROFILE = "https://m.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2";

    public static final String BASE_SERVICE = "http://m.taskapp.example/plugin.php?id=yz_base:index&ac=service&mobile=2";

    public static final String BASE_GROUP = "http://m.taskapp.example/plugin.php?id=yz_base:index&ac=group&mobile=2";

    /**
     * Ends with 'uid=', so the id is appended directly: USER_AVATAR + "42" yields ...&uid=42.
     * size=middle comes before uid in the literal, so it stays fixed whatever id is appended.
     */
    public static final String USER_AVATAR = "http://www.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=";

    /**
     * One of many entries ending in 'page='. The page number goes straight after it, so USER_FROM
     * + 2 gives ...&page=2, and any further parameter needs its own leading '&'.
     */
    public static final String USER_FROM = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=from&mobile=2&page=";

    public static final String USER_LOGIN_NO_PASS = "https://m.taskapp.example/plugin.php?id=yz_user:index&ac=nopass&mobile=2";

    public static final String USER_NEW_PACKET = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=new&mobile=2";

    /**
     * Ends in 'tradeUid=', a different key from the plain uid taken by USER_AVATAR. USER_PRICE
     * below takes the same key, with ac=price in place of ac=buy.
     */
    public static final String USER_BUY = "http://m.taskapp.example/plugin.php?id=yz_user:trade&ac=buy&mobile=2&tradeUid=";

    public static final String USER_PRICE = "http://m.taskapp.example/plugin.php?id=yz_user:trade&ac=price&mobile=2&tradeUid=";

    public static final String USER_SHARE = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=share&mobile=2&page=";

    public static final String USER_SET_CODE = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=code&mobile=2";

    public static final String USER_BIND_CHAT = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=bind&mobile=2";

    public static final String USER_SET_TOP = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=top&mobile=2";

    public static final String USER_SET_FLAG = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=flag&mobile=2";

    public static final String USER_TRADE = "http://m.taskapp.example/plugin.php?id=yz_user:trade&ac=list&mobile=2&page=";

    public static final String USER_TASK_LOG = "http://m.taskapp.example/plugin.php?id=yz_user:trade&ac=task&mobile=2&page=";

    public static final String USER_VIP_INFO = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=info&mobile=2";

    public static final String USER_RANK_SHARE = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=rankShare&mobile=2";

    public static final String USER_PROFILE = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=profile&mobile=2";

    public static final String USER_VIP_BUY = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=buy&mobile=2";

    /**
     * This is a directory, not a query. It ends in '/', so appending a relative attachment path
     * forms the file URL.
     */
    public static final String BBS_ATTACH_URL = "http://m.taskapp.example/data/attachment/forum/";

    /**
     * The version number differs between mobile API entries (3, 4 or 5), and each constant fixes
     * its own. Moving one endpoint to another version means editing that literal alone.
     */
    public static final String BBS_FORUM_INDEX = "http://m.taskapp.example/api/mobile/index.php?version=5&module=forumindex&mobile=2";

    /**
     * Ends in 'fid=', so the appended value becomes the last query parameter, as in
     * BBS_FORUM_DISPLAY + "2" giving ...&fid=2.
     */
    public static final String BBS_FORUM_DISPLAY = "http://m.taskapp.example/api/mobile/index.php?version=4&module=forumdisplay&mobile=2&fid=";

    public static final String BBS_FORUM_POST = "http://m.taskapp.example/api/mobile/index.php?version=4&module=newthread&mobile=2";

    public static final String BBS_FORUM_REPLY = "http://m.taskapp.example/api/mobile/index.php?version=4&module=sendreply&mobile=2";

    public static final String BBS_FORUM_DELETE = "http://m.taskapp.example/api/mobile/index.php?version=4&module=topicadmin&action=moderate&mobile=2";

    public static final String BBS_FORUM_REPORT = "http://m.taskapp.example/api/mobile/index.php?version=4&module=forummisc&mobile=2";

    public static final String BBS_FORUM_BLOCK = "http://m.taskapp.example/api/mobile/index.php?version=5&module=forumblock&mobile=2&bid=";

    public static final String BBS_CRIME_STATUS = "http://m.taskapp.example/plugin.php?id=yz_user:index&ac=crime&&mobile=2&uid=";

    /**
     * Ends in 'cid=' and has no mobile flag in its query. The appended value is therefore the
     * final parameter, and the request carries only what is shown plus that value.
     */
    public static final String BBS_CRIME_LIST = "http://m.taskapp.example/api/mobile/index.php?version=5&module=forummisc&action=showdarkroom&cid=";

    public static final String BBS_VIEW_THREAD = "http://m.taskapp.example/api/mobile/index.php?version=4&module=viewthread&mobile=2&tid=";

    public static final String BBS_ATTACH_LIST = "http://m.taskapp.example/plugin.php?id=yz_base:index&ac=attach&mobile=2";

    /**
     * The upload entry fixes version=3, lower than the forum entries around it. Changing the forum
     * versions therefore leaves uploads on the version written here.
     */
    public static final String BBS_ATTACH_UPLOAD = "http://m.taskapp.example/api/mobile/index.php?version=3&module=forumupload&mobile=2";

    public static final String TASK_SYSTEM_TASK = "http://m.taskapp.example/api/mobile/index.php?version=5&module=task";

    public static final String TASK_FOLLOW = "http://m.taskapp.example/api/mobile/index.php?version=5&module=follow&page=";

    public static final String TASK_FOLLOW_ACTION = "http://m.taskapp.example/api/mobile/index.php?version=5&module=followaction";

    public static final String TASK_MSG_LIST = "http://m.taskapp.example/api/mobile/index.php?version=4&module=mypm&mobile=2&page=";

    /**
     * Ends with 'touid=', and its query has no mobile flag. The appended value fills touid, after
     * subop=view.
     */
    public static final String TASK_MSG_USER = "http://m.taskapp.example/api/mobile/index.php?version=4&module=mypm&subop=view&touid=";

    public static final String TASK_MSG_SEND = "http://m.taskapp.example/api/mobile/index.php?version=4&module=sendpm";

    public static final String TASK_REWARD_LIST = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=rewardList&mobile=2&tid=";

    public static final String TASK_REWARD_ACTION = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=reward&mobile=2&tid=";

    public static final String TASK_POST = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=post&mobile=2";

    public static final String TASK_EDIT = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=edit&mobile=2";

    public static final String TASK_MINE = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=mine&mobile=2&page=";

    public static final String TASK_ADMIN_DEPOSIT = "http://m.taskapp.example/plugin.php?id=yz_task:admin&ac=deposit&mobile=2";

    public static final String TASK_MANAGE_LIST = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=manage&mobile=2&page=";

    public static final String TASK_SET_TOP = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=top&mobile=2&tid=";

    public static final String TASK_ADD_REWARD = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=addReward&mobile=2&tid=";

    public static final String TASK_VIEW = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=view&mobile=2&tid=";

    public static final String TASK_ADMIN_AUDIT = "http://m.taskapp.example/plugin.php?id=yz_task:admin&ac=audit&mobile=2&tid=";

    public static final String TASK_ADD_NUM = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=addNum&mobile=2&tid=";

    public static final String TASK_CLOSE = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=close&mobile=2&tid=";

    public static final String TASK_START_PAUSE = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=pause&mobile=2&tid=";

    public static final String TASK_ADD_DEPOSIT = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=addDeposit&mobile=2&tid=";

    public static final String TASK_JOIN = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=join&mobile=2&tid=";

    /**
     * Keyed by lid rather than tid, as are TASK_AUDIT, TASK_REPORT, TASK_REPORT_WIN and
     * TASK_REPORT_INVALID. Appending a tid value to any of these fills the lid parameter instead.
     */
    public static final String TASK_CANCEL = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=cancel&mobile=2&lid=";

    public static final String TASK_AUTO = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=auto&mobile=2";

    /**
     * Goes to the www host while most neighbouring manage actions go to m. Because each host is
     * part of its own literal, every entry keeps the host written on it.
     */
    public static final String TASK_AUDIT = "http://www.taskapp.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid=";

    public static final String TASK_LOG = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=log&mobile=2&page=";

    public static final String TASK_COUNT = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=count&mobile=2&tid=";

    public static final String TASK_REPORT_COUNT = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=reportCount&mobile=2";

    public static final String TASK_REPORT_LIST = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=reportList&mobile=2&page=";

    public static final String TASK_REFRESH = "http://m.taskapp.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2";

    public static final String TASK_REPORT = "http://www.taskapp.example/plugin.php?id=yz_task:manage&ac=report&mobile=2&lid=";

    public static final String TASK_REPORT_WIN = "http://m.taskapp.example/plugin.php?id=yz_task:admin&ac=win&mobile=2&lid=";

    public static final String TASK_REPORT_INVALID = "http://m.taskapp.example/plugin.php?id=yz_task:admin&ac=invalid&mobile=2&lid=";

    /**
     * The query has no mobile parameter, unlike the neighbouring manage entries. The tid value is
     * appended last.
     */
    public static final String TASK_DATA_EXPORT = "http://www.taskapp.example/plugin.php?id=yz_task:manage&ac=export&tid=";

    /**
     * Ends in 'rid=', a key used by no other entry here, so the appended value fills rid.
     */
    public static final String TASK_PLEA = "http://www.taskapp.example/plugin.php?id=yz_task:manage&ac=plea&mobile=2&rid=";

    public static final String TASK_COLLECT = "http://www.taskapp.example/plugin.php?id=yz_task:index&ac=collect&mobile=2&tid=";

    public static final String TASK_ATTACH_LIST = "http://www.taskapp.example/plugin.php?id=yz_task:index&ac=attach&mobile=2";

    public static final String TASK_SEARCH = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=search&mobile=2";

    public static final String TASK_LIST = "http://m.taskapp.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=";

    public static final String COIN_CANCEL = "http://m.taskapp.example/plugin.php?id=yz_coin:index&ac=cancel&mobile=2";

    public static final String COIN_SELL = "http://m.taskapp.example/plugin.php?id=yz_coin:index&ac=sale&mobile=2";

    public static final String COIN_BUY = "http://m.taskapp.example/plugin.php?id=yz_coin:index&ac=buy&mobile=2";

    public static final String COIN_TRADE = "http://m.taskapp.example/plugin.php?id=yz_coin:index&ac=trade&mobile=2&page=";

    public static final String IM_GROUP = "http://m.taskapp.example/plugin.php?id=yz_base:apiim&ac=group&mobile=2";

    public static final String IM_TOKEN = "http://m.taskapp.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2";

    public static final String IM_ALLOW = "http://m.taskapp.example/plugin.php?id=yz_base:apiim&ac=allow&mobile=2";

    public static final String IM_BLACK = "http://m.taskapp.example/plugin.php?id=yz_base:apiim&ac=black&mobile=2";

    public static final String BROWSE_POST = "http://m.taskapp.example/plugin.php?id=yz_api:browse&ac=post&mobile=2";

    /**
     * One of the union-host entries. Each one hard-codes appid=1 next to mobile=2, matching
     * APP_ID's current value by literal rather than by reference.
     */
    public static final String BROWSE_LIST = "http://union.taskapp.example/plugin.php?id=yz_browse:index&ac=list&appid=1&mobile=2";

    public static final String BROWSE_STOP = "http://union.taskapp.example/plugin.php?id=yz_browse:index&ac=stop&appid=1&mobile=2";

    public static final String BROWSE_CHECK = "http://m.taskapp.example/plugin.php?id=yz_api:browse&ac=check&mobile=2";

    public static final String BROWSE_EDIT = "http://union.taskapp.example/plugin.php?id=yz_browse:index&ac=edit&appid=1&mobile=2";

    public static final String BROWSE_DELETE = "http://union.taskapp.example/plugin.php?id=yz_browse:index&ac=delete&appid=1&mobile=2";

    public static final String BROWSE_LOGS = "http://union.taskapp.example/plugin.php?id=yz_browse:index&ac=logs&appid=1&mobile=2";

    /**
     * The plugin id yz_task:history has no ac selector, so the query holds only the id, appid and
     * mobile flag.
     */
    public static final String TASK_HISTORY = "http://union.taskapp.example/plugin.php?id=yz_task:history&appid=1&mobile=2";

    public static final String TASK_COMMENT_POST = "http://m.taskapp.example/plugin.php?id=yz_api:task&ac=comment&mobile=2";

    public static final String TASK_COMMENT_DATA = "http://union.taskapp.example/plugin.php?id=yz_task:comment&ac=data&appid=1&mobile=2";

    public static final String SHARE_LIST = "http://m.taskapp.example/plugin.php?id=yz_share:index&ac=list&mobile=2&page=";

    /**
     * Has neither a mobile flag nor a trailing '=', so appended parameters need a leading '&'.
     */
    public static final String SHARE_CHECK = "http://m.taskapp.example/plugin.php?id=yz_share:index&ac=check";

    public static final String SHARE_VIEW = "http://m.taskapp.example/plugin.php?id=yz_share:index&ac=view&mobile=2&aid=";

    public static final String SHARE_BACK = "http://m.taskapp.example/plugin.php?id=yz_share:index&ac=share&mobile=2&aid=";

    public static final String CLOCK_SIGN = "http://union.taskapp.example/plugin.php?id=yz_clock:index&ac=sign&appid=1&mobile=2";

    public static final String CLOCK_DATA = "http://union.taskapp.example/plugin.php?id=yz_clock:index&ac=data&appid=1&mobile=2";

    public static final String CLOCK_LOGS = "http://union.taskapp.example/plugin.php?id=yz_clock:index&ac=logs&appid=1&mobile=2";

    public static final String CLOCK_HIDE = "http://union.taskapp.example/plugin.php?id=yz_clock:index&ac=hide&appid=1&mobile=2";

    public static final String CLOCK_PACKET = "http://m.taskapp.example/plugin.php?id=yz_clock:packet&ac=init&mobile=2";

    public static final String CLOCK_PACKET_POST = "http://m.taskapp.example/plugin.php?id=yz_clock:packet&ac=post&mobile=2";

    public static final String CLOCK_PACKET_LIST = "http://m.taskapp.example/plugin.php?id=yz_clock:packet&ac=list&mobile=2&page=";

    public static final String CLOCK_PACKET_OPEN = "http://m.taskapp.example/plugin.php?id=yz_clock:packet&ac=open&mobile=2";

    /**
     * Ends in 'pid=', so the appended value fills pid. The other packet entries are complete URLs,
     * apart from the list entry, which ends in 'page='.
     */
    public static final String CLOCK_PACKET_STATUS = "http://m.taskapp.example/plugin.php?id=yz_clock:packet&ac=status&mobile=2&pid=";

    public static final String CLOCK_PACKET_JOIN = "http://m.taskapp.example/plugin.php?id=yz_clock:packet&ac=join&mobile=2";

    public static final String CLOCK_PACKET_LOGS = "http://m.taskapp.example/plugin.php?id=yz_clock:packet&ac=logs&mobile=2";

    public static final String CLOCK_JOIN = "http://m.taskapp.example/plugin.php?id=yz_api:clock&ac=join&mobile=2";

    /**
     * The SMS entries choose their action with module= rather than ac=, and all three use http on
     * the www host.
     */
    public static final String SMS_SEND = "http://www.taskapp.example/plugin.php?id=yz_sms:api&module=send&mobile=2";

    public static final String SMS_PASSWORD = "http://www.taskapp.example/plugin.php?id=yz_sms:api&module=password&mobile=2";

    public static final String SMS_BIND = "http://www.taskapp.example/plugin.php?id=yz_sms:api&module=bind&mobile=2";

    /**
     * From here the bank entries use https on the m host. Those ending in 'oid=' take the oid
     * value appended, as in BANK_TX_OK + "7".
     */
    public static final String BANK_VAR = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=var&mobile=2";

    public static final String BANK_ORDER = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=order&mobile=2";

    public static final String BANK_ORDER_UNLOCK = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=unlock&mobile=2&oid=";

    public static final String BANK_ORDER_COUNT = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=count&mobile=2";

    public static final String BANK_TX_ING = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=txing&mobile=2";

    /**
     * Shares ac=info with BANK_INFO_CZ. Only the m=tx versus m=cz parameter tells the two requests
     * apart, and both take the oid value last.
     */
    public static final String BANK_INFO_TX = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=info&m=tx&mobile=2&oid=";

    public static final String BANK_TX_PLATFORM = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=platform&mobile=2&oid=";

    public static final String BANK_TX_OK = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=txok&mobile=2&oid=";

    public static final String BANK_TX_NO = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=txno&mobile=2&oid=";

    /**
     * Points at a yz_base plugin, not yz_bank, and carries no ac parameter, so the query names
     * only the plugin id and the mobile flag.
     */
    public static final String BANK_EXTRACT_AUTO_WX = "https://m.taskapp.example/plugin.php?id=yz_base:wxpay&mobile=2";

    public static final String BANK_EXTRACT_AUTO_ALI = "https://m.taskapp.example/plugin.php?id=yz_base:alipay&mobile=2";

    public static final String BANK_EXTRACT_AUDIT = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=audit&mobile=2";

    public static final String BANK_CZ_LOG = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=czLog&mobile=2&page=";

    public static final String BANK_CZ_ING = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=czing&mobile=2&oid=";

    public static final String BANK_CZ_OK = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=czok&mobile=2&oid=";

    public static final String BANK_REFRESH = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=refresh&mobile=2";

    public static final String BANK_CREDIT = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2&page=";

    public static final String BANK_INFO_CZ = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=info&m=cz&mobile=2&oid=";

    public static final String BANK_RECHARGE_GM = "https://m.taskapp.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2";

    /**
     * The recharge entries are spread over different plugins: yz_bank for czgm, yz_base for the
     * two pre entries, and home.php for the web one.
     */
    public static final String BANK_RECHARGE_WX = "https://m.taskapp.example/plugin.php?id=yz_base:wechat&ac=pre&mobile=2";

    /**
     * Unlike the other recharge entries, this one uses http and the www host.
     */
    public static final String BANK_RECHARGE_ALI_APP = "http://www.taskapp.example/plugin.php?id=yz_base:alirecharge&ac=pre&mobile=2";

    /**
     * Goes to home.php with mod, ac and op selectors instead of plugin.php or the API index.
     */
    public static final String BANK_RECHARGE_ALI_WEB = "https://m.taskapp.example/home.php?mod=spacecp&ac=credit&op=buy&mobile=2";

    /**
     * Ends in 'page=', so the page number is appended. MINER_BUY and MINER_OUTPUT below are
     * complete URLs.
     */
    public static final String MINER_LOG = "http://m.taskapp.example/plugin.php?id=yz_miner:index&ac=log&mobile=2&page=";

    public static final String MINER_BUY = "http://m.taskapp.example/plugin.php?id=yz_miner:index&ac=buy&mobile=2";

    public static final String MINER_OUTPUT = "http://m.taskapp.example/plugin.php?id=yz_miner:index&ac=get&mobile=2";


    /**
     * Private, so code outside this class cannot read it. The public URLs above write '&page='
     * into their literals instead of concatenating this field.
     */
    private static final String PAGE = "&page=";

    /**
     * The same fragment as the '&mobile=2' in most literals above, none of which are built on it,
     * so a change here alters no public constant.
     */
    private static final String MOBILE = "&mobile=2";

}
