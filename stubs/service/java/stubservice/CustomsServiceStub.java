// Stand-in for the customs SOAP 1.1 web service (PJHGServices.svc) the app calls: records in memory, seeded from seed.json.
package stubservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

public class CustomsServiceStub {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final TimeZone CN = TimeZone.getTimeZone("GMT+08:00");
    private static final int PAGE = 10;
    // Row fields sent as "/Date(<millis>+0800)/" (CJSJ is shown as sent: plain text).
    private static final Set<String> DATES = new HashSet<>(Arrays.asList(
            "DRSJ", "SBRQ", "CREATE_TIME", "IMPORTTIME", "QYSQSJ", "QSSJ", "FSSJ"));
    // Owner fields of a record, not sent back in list rows.
    private static final Set<String> OWNER = new HashSet<>(Arrays.asList("TEL", "COMP_CODE", "ORG_CODE"));

    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private final Map<String, Function<Map<String, String>, JsonElement>> methods = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsSent = new HashMap<>();
    private final Random random = new Random();
    private int batchSeq;

    private CustomsServiceStub(int port) throws IOException {
        // Seed file: system property stub.seed, else stubs/service/seed.json under the working dir.
        String path = System.getProperty("stub.seed", "stubs/service/seed.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // A user's records get the owner's TEL, COMP_CODE and ORG_CODE; rows without a GUID get "<table>-<n>".
        for (JsonElement ue : seed.getAsJsonArray("users")) {
            Map<String, String> u = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : ue.getAsJsonObject().entrySet()) {
                if (f.getValue().isJsonPrimitive()) {
                    u.put(f.getKey(), f.getValue().getAsString());
                }
            }
            table("users").add(u);
            for (Map.Entry<String, JsonElement> t : ue.getAsJsonObject().getAsJsonObject("records").entrySet()) {
                JsonArray cols = t.getValue().getAsJsonObject().getAsJsonArray("cols");
                List<Map<String, String>> rows = table(t.getKey());
                for (JsonElement r : t.getValue().getAsJsonObject().getAsJsonArray("rows")) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("GUID", t.getKey() + "-" + (rows.size() + 1));
                    for (int i = 0; i < cols.size(); i++) {
                        row.put(cols.get(i).getAsString(), r.getAsJsonArray().get(i).getAsString());
                    }
                    for (String k : OWNER) {
                        row.put(k, u.get(k));
                    }
                    rows.add(row);
                }
            }
        }
        register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in with a fresh copy of the seed; port 0 picks a free port. */
    public static CustomsServiceStub start(int port) throws IOException {
        CustomsServiceStub s = new CustomsServiceStub(port);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/PJHGServices.svc";
    }

    public void stop() {
        server.stop(0);
    }

    /** The code queryYZM last sent to this phone (null if none is pending). */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws Exception {
        CustomsServiceStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Service stand-in at " + s.url());
        Thread.currentThread().join();
    }

    // ---- SOAP transport: the method is the local name of the body's first element ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Node soapBody = f.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element call = first(children(soapBody));
            if (call == null) {
                throw new IllegalArgumentException("No method element in the SOAP body");
            }
            String method = call.getLocalName();
            Map<String, String> p = new HashMap<>();
            for (Element e : children(call)) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            Function<Map<String, String>, JsonElement> h = methods.get(method);
            if (h == null) {
                throw new IllegalArgumentException("Unknown method: " + method);
            }
            String json;
            synchronized (this) {
                try {
                    json = h.apply(p).toString();
                } catch (Refused r) {
                    json = r.reply.toString();
                }
            }
            body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(json)
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            code = 500;
            body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                    + "</faultstring></s:Fault>";
        }
        byte[] out = ("<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body>" + body + "</s:Body></s:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static List<Element> children(Node parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- methods (keys and replies as the app's callers use them) ----

    private void register() {
        methods.put("Login", this::login);
        methods.put("IsBDICK", p -> {
            Map<String, String> u = user(p);
            refuse(u == null, "T_SYS_USER", "该用户不存在！");
            refuse(!"1".equals(u.get("IC_BOUND")), "T_SYS_USER", "该用户未绑定IC卡，请先绑定IC卡！");
            return reply("T_SYS_USER", "true", "该用户已绑定IC卡");
        });
        methods.put("queryYZM", this::queryYZM);
        methods.put("FindPassword", p -> {
            Map<String, String> u = user(p);
            String code = smsCodes.get(p.get("telephone"));
            refuse(u == null, "T_SYS_USER", "该手机号未注册！");
            refuse(code == null, "T_SYS_USER", "请先获取短信验证码！");
            refuse(!code.equals(p.get("verifycode")), "T_SYS_USER", "验证码错误，请重新输入！");
            u.put("PASSWORD", p.get("PASSWORD"));
            smsCodes.remove(p.get("telephone"));
            return reply("T_SYS_USER", "true", "密码重置成功，请使用新密码登录！");
        });
        methods.put("getDBTZ", this::getDBTZ);
        methods.put("getDBTZXX", p -> page("T_DATA_XXTS",
                mine("messages", p, r -> r.get("XXFL").equals(p.get("XXFL"))), "CJSJ", p.get("ROWNUM")));
        // compcode: the user's enterprise code, or a scanned declaration number.
        methods.put("getSHGDTD", p -> page("T_DATA_SHGDTD", ofComp("shgdtd", p, r -> comp(p).equals(p.get("compcode"))
                || r.get("ENTRYID").equals(p.get("compcode"))), "DRSJ", p.get("ROWNUM")));
        methods.put("QueryEntryByEntryId", p -> {
            List<String> nums = sorted(where("declarations", r -> r.get("ORG_CODE").equals(p.get("strOrgcode"))
                    && r.get("MYFS").equals(p.get("nQueryType"))), "SBRQ").stream()
                    .map(r -> r.get("ENTRYID")).collect(Collectors.toList());
            refuse(nums.isEmpty(), "T_SYS_USER", "未查询到相关报关单！");
            return reply("T_SYS_USER", "true", String.join(",", nums));
        });
        methods.put("getEntryUnarrivedAfterDeclare", this::unarrived);
        methods.put("PaperApply", p -> {
            add("paperApply", p, "ENTRYID", p.get("BGD_ID"), "CREATE_TIME", now(), "SHZT", "2", "SHYY", "");
            return reply("T_DATA_YZDZ", "true", "申请提交成功！");
        });
        methods.put("getPaperApply", p -> page("T_DATA_YZDZ",
                mine("paperApply", p, r -> matches(p.get("BGD_ID"), r.get("ENTRYID"))), "CREATE_TIME", p.get("ROWNUM")));
        methods.put("SHGDYS_APPLY", this::shgdysApply);
        // type (the amendment kinds chosen) does not filter the history.
        methods.put("getSHGDYS_APPLY", p -> page("T_DATA_SHGDYS", mine("shgdys", p, r -> r.get("SHTJ").equals(p.get("SHTJ"))
                && matches(p.get("ENTRYID"), r.get("ENTRYID"))), "CREATE_TIME", p.get("ROWNUM")));
        methods.put("getDATA_FILE", p -> page("T_DATA_FILE",
                where("files", r -> r.get("SOURCE_GUID").equals(p.get("SOURCE_GUID"))), null, null));
        methods.put("DZYYFK_List", p -> page("T_DATA_CQWJGMX",
                ofComp("cqwjg", p, r -> r.get("QYFKCLZT").equals(p.get("QYFKCLZT"))), "IMPORTTIME", p.get("ROWNUM")));
        methods.put("DZYYFK_INFO", p -> {
            Map<String, String> r = first(ofComp("cqwjg", p, x -> x.get("GUID").equals(p.get("GUID"))));
            refuse(r == null, "T_DATA_CQWJGMX", "未找到该单证记录！");
            refuse("2".equals(r.get("QYFKCLZT")), "T_DATA_CQWJGMX", "该单证已反馈，请勿重复提交！");
            r.put("QYFKCLJG", nz(p.get("QYFKCLJG")));
            r.put("QYFKCLZT", "2");
            return reply("T_DATA_CQWJGMX", "true", "反馈成功！");
        });
        methods.put("AddEntryAll", this::addEntryAll);
        methods.put("SeachEntry", p -> page("T_DATA_ALL", mine("entries", p, r -> sameFunc(p, r)
                && ("ALL".equals(p.get("isQS")) ? r.get("isQS").matches("[34]") : r.get("isQS").equals(p.get("isQS")))
                && matches(p.get("PCH"), r.get("PCH"))), "CREATE_TIME", p.get("ROWNUM")));
        methods.put("SeachEntryNew", this::seachEntryNew);
        methods.put("EntryQS", p -> {
            List<Map<String, String>> rows = mine("entries", p, r -> r.get("PCH").equals(p.get("PCH")) && sameFunc(p, r)
                    && "0".equals(r.get("isQS")));
            refuse(rows.isEmpty(), "T_DATA_ALL", "该批次无待签收的报关单！");
            for (Map<String, String> r : rows) {
                r.put("isQS", "1");
                r.put("QSSJ", now());
            }
            return reply("T_DATA_ALL", "true", "签收成功，共签收" + rows.size() + "份报关单！");
        });
        methods.put("getENTRYID", this::getEntryId);
        methods.put("getGQJHMX", p -> page("T_DATA_GQJHMX",
                ofComp("gqjhmx", p, r -> r.get("ZT").equals(p.get("type"))), "IMPORTTIME", p.get("ROWNUM")));
        methods.put("UpdateGQJHMX", p -> {
            Map<String, String> r = first(ofComp("gqjhmx", p, x -> x.get("GUID").equals(p.get("GUID"))));
            String text = nz(p.get("QYZKYY")).trim();
            refuse(r == null, "T_DATA_PDYY", "未找到该通知！");
            refuse("2".equals(r.get("ZT")), "T_DATA_PDYY", "该通知已处理！");
            refuse("1".equals(r.get("SFXYHZ")) && text.isEmpty(), "T_DATA_PDYY", "请输入反馈的内容！");
            r.put("QYZKYY", text.isEmpty() ? "已读" : text);
            r.put("ZT", "2");
            return reply("T_DATA_PDYY", "true", "1".equals(r.get("SFXYHZ")) ? "反馈成功！" : "已确认阅读！");
        });
        methods.put("AddGQJHQYSQ", p -> {
            add("qysq", p, "ENTRY_ID", p.get("ENTRY_ID"), "QYSQYY", p.get("QYSQYY"), "KS", p.get("KS"),
                    "QYSQSJ", now(), "HGHFNR", "", "QYSQZT", "1");
            return reply("T_DATA_GQJHQYSQ", "true", "诉求提交成功，请等待海关答复！");
        });
        // QYSQZT "2" (what the app sends) lists all; rows are "0" answered or "1" waiting.
        methods.put("getGQJHQYSQ", p -> page("T_DATA_GQJHQYSQ", mine("qysq", p, r ->
                ("2".equals(p.get("QYSQZT")) || matches(p.get("QYSQZT"), r.get("QYSQZT")))
                        && matches(p.get("ENTRY_ID"), r.get("ENTRY_ID"))), "QYSQSJ", p.get("ROWNUM")));
        methods.put("getDZQS", p -> page("T_DATA_DZQSMX", ofComp("dzqs", p, r -> r.get("ZT").equals(p.get("ZT"))),
                "1".equals(p.get("ZT")) ? "QSSJ" : "FSSJ", p.get("ROWNUM")));
        methods.put("AddDZQS", p -> {
            Set<String> ids = new HashSet<>();
            JsonElement e = JsonParser.parseString(nz(p.get("json")));
            for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : new JsonArray()) {
                ids.add(x.getAsJsonObject().get("GUID").getAsString());
            }
            return sign(p, ofComp("dzqs", p, r -> "0".equals(r.get("ZT")) && ids.contains(r.get("GUID"))));
        });
        methods.put("AddSDzqs", p -> sign(p, ofComp("dzqs", p, r -> "0".equals(r.get("ZT")))));
        methods.put("getYYSJ", p -> {
            JsonArray days = new JsonArray();
            for (String d : bookableDays()) {
                JsonObject o = new JsonObject();
                o.addProperty("Day1", d);
                days.add(o);
            }
            JsonObject o = status(true, "");
            o.add("YYSJ", days);
            return o;
        });
        methods.put("AddPDYY", this::addPDYY);
        methods.put("getPDYY", p -> page("T_DATA_PDYY",
                mine("bookings", p, r -> r.get("DEPART").equals(p.get("depart"))), "CREATE_TIME", p.get("ROWNUM")));
        // Both lists (type "1" to cancel, "" to sign in) hold the department's bookings with their flags.
        methods.put("getQDBGD", methods.get("getPDYY"));
        methods.put("updatePDYY", p -> booking(p, "SFQD", "签到成功！"));
        methods.put("cancelPDYY", p -> booking(p, "SFQX", "取消预约成功！"));
    }

    private JsonElement login(Map<String, String> p) {
        Map<String, String> u = user(p);
        boolean ok = u != null && u.get("PASSWORD").equals(p.get("PASSWORD"));
        JsonObject o = status(ok, ok ? "登录成功！" : "用户名或密码错误！");
        for (String f : new String[] {"USER_NAME", "ORG_CODE", "COMP_CODE", "VIP", "IC_BOUND"}) {
            o.addProperty(f, ok ? u.get(f) : "");
        }
        return wrap("T_SYS_USER", o);
    }

    private JsonElement queryYZM(Map<String, String> p) {
        String tel = p.get("telephone"), day = tel + "|" + now().substring(0, 10);
        int sent = smsSent.getOrDefault(day, 0);
        refuse(user(p) == null, "MOBILE_CODE", "该手机号未注册！");
        refuse(sent >= seed.get("smsDailyLimit").getAsInt(), "MOBILE_CODE", "今日发送短信数量已达到上限！");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        smsSent.put(day, sent + 1);
        System.out.println("SMS to " + tel + ": " + code);
        return reply("MOBILE_CODE", "true", "验证码已发送，请注意查收！");
    }

    // One row of "<label><code>": "<count of the user's messages of that category>".
    private JsonElement getDBTZ(Map<String, String> p) {
        JsonObject counts = new JsonObject();
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            String code = c.getAsJsonArray().get(0).getAsString();
            counts.addProperty(c.getAsJsonArray().get(1).getAsString() + code,
                    String.valueOf(mine("messages", p, r -> r.get("XXFL").equals(code)).size()));
        }
        JsonObject o = status(true, "");
        o.add("V_SYS_DBTZ", new JsonArray());
        o.getAsJsonArray("V_SYS_DBTZ").add(wrap("Rows", counts));
        return o;
    }

    // Declared more than 4 days ago and not arrived: a bare array; none -> an object (the app says 无相关信息).
    private JsonElement unarrived(Map<String, String> p) {
        Calendar c = Calendar.getInstance(CN);
        c.add(Calendar.DAY_OF_MONTH, -4);
        String cut = format(c.getTime(), "yyyy-MM-dd HH:mm:ss");
        JsonArray a = new JsonArray();
        for (Map<String, String> r : sorted(where("declarations", r -> r.get("COMP_CODE").equals(p.get("comp_code"))
                && "0".equals(r.get("JGZT")) && r.get("SBRQ").compareTo(cut) < 0), "SBRQ")) {
            JsonObject o = new JsonObject();
            o.addProperty("ENTRY_ID", r.get("ENTRYID"));
            o.addProperty("SBRQ", date(r.get("SBRQ")));
            a.add(o);
        }
        return a.size() > 0 ? a : status(false, "无相关信息！");
    }

    private JsonElement shgdysApply(Map<String, String> p) {
        Map<String, String> a = add("shgdys", p, "ENTRYID", p.get("ENTRYID"), "SHTJ", p.get("SHTJ"), "TYPE", p.get("type"),
                "CREATE_TIME", now(), "SHZT", "2", "BZ", "");
        addFiles(p, p.get("WYSHTPLB"), a.get("GUID"));
        return reply("T_DATA_SHGDYS", "true", "1".equals(p.get("SHTJ")) ? "HP审核申请提交成功！" : "网页审核申请提交成功！");
    }

    // Entries (签发): isQS "2" pending review, "0" passed and unsigned, "1" signed, "3" rejected, "4" can't be printed.
    private JsonElement addEntryAll(Map<String, String> p) {
        List<String> nums = new ArrayList<>(), foreign = new ArrayList<>();
        for (String n : nz(p.get("numberBG")).split(",")) {
            if (!n.trim().isEmpty()) {
                nums.add(n.trim());
            }
        }
        for (String n : nums) {
            if (where("declarations", r -> r.get("ENTRYID").equals(n) && r.get("COMP_CODE").equals(comp(p))).isEmpty()) {
                foreign.add(n);
            }
        }
        refuse(nums.isEmpty(), "T_DATA_ALL", "请先添加报关单号！");
        if (!foreign.isEmpty()) {
            return reply("T_DATA_ALL", "41408", String.join(",", foreign));
        }
        String pch = newBatch();
        for (String n : nums) {
            add("entries", p, "ENTRYID", n, "funcName", p.get("funcName"), "PCH", pch, "isQS", "2",
                    "CREATE_TIME", now(), "SHYY", "", "KSDSHYY", "", "QSSJ", "");
        }
        addFiles(p, p.get("imageDate"), pch);
        return reply("T_DATA_ALL", "true", "录入成功（批次号" + pch + "），请等待审核！");
    }

    // Batch number: today's date and the next 4-digit sequence not in use.
    private String newBatch() {
        while (true) {
            String pch = format(new Date(), "yyyyMMdd") + String.format("%04d", ++batchSeq);
            if (where("entries", r -> r.get("PCH").equals(pch)).isEmpty()) {
                return pch;
            }
        }
    }

    // PCH is a batch number or one of the batch's declaration numbers; lists that batch's rows.
    private JsonElement seachEntryNew(Map<String, String> p) {
        String key = nz(p.get("PCH"));
        List<Map<String, String>> rows = mine("entries", p, r -> sameFunc(p, r) && r.get("isQS").equals(p.get("isQS")));
        String pch = rows.stream().filter(r -> key.equals(r.get("PCH")) || key.equals(r.get("ENTRYID")))
                .map(r -> r.get("PCH")).findFirst().orElse(null);
        return page("T_DATA_ALL", rows.stream().filter(r -> r.get("PCH").equals(pch)).collect(Collectors.toList()),
                "CREATE_TIME", null);
    }

    private JsonElement getEntryId(Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (Map<String, String> r : sorted(mine("entries", p, r -> r.get("ENTRYID").equals(p.get("numberBG"))
                && sameFunc(p, r)), "CREATE_TIME")) {
            JsonObject o = new JsonObject();
            o.addProperty("ENTRYID", r.get("ENTRYID"));
            o.addProperty("PCH", r.get("PCH"));
            o.addProperty("KSDSHZT", (r.get("CREATE_TIME") + " 00:00:00").substring(0, 19));
            // State text by isQS 0..4.
            o.addProperty("SHZT", Arrays.asList("待签收", "已签收", "待审核", "未通过", "不能打印")
                    .get(Integer.parseInt(r.get("isQS"))));
            o.addProperty("SHYY", r.get("SHYY").isEmpty() ? r.get("KSDSHYY") : r.get("SHYY"));
            a.add(o);
        }
        JsonObject o = status(a.size() > 0, a.size() > 0 ? "查询成功！" : "未查询到该报关单的录入信息！");
        o.add("T_DATA_ALL", a);
        return o;
    }

    private JsonElement sign(Map<String, String> p, List<Map<String, String>> rows) {
        refuse(rows.isEmpty(), "T_DATA_DZQSMX", "当前无需要签收的单证！");
        for (Map<String, String> r : rows) {
            r.put("ZT", "1");
            r.put("QSSJ", now());
            r.put("USER_NAME", user(p).get("USER_NAME"));
        }
        return reply("T_DATA_DZQSMX", "true", "签收成功，共签收" + rows.size() + "份单证！");
    }

    // The next bookableDays working days after today (weekends and the seed's closedDays skipped).
    private List<String> bookableDays() {
        Set<String> closed = new HashSet<>();
        seed.getAsJsonArray("closedDays").forEach(d -> closed.add(d.getAsString()));
        List<String> days = new ArrayList<>();
        Calendar c = Calendar.getInstance(CN);
        while (days.size() < seed.get("bookableDays").getAsInt()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            String d = format(c.getTime(), "yyyy-MM-dd");
            int w = c.get(Calendar.DAY_OF_WEEK);
            if (w != Calendar.SATURDAY && w != Calendar.SUNDAY && !closed.contains(d)) {
                days.add(d);
            }
        }
        return days;
    }

    private JsonElement addPDYY(Map<String, String> p) {
        String day = p.get("CREATE_TIME"), begin = p.get("BEGIN_TIME"), end = p.get("END_TIME");
        refuse(!bookableDays().contains(day), "T_DATA_PDYY", "所选日期不可预约，请重新选择预约日期！");
        add("bookings", p, "ENTRY_ID", p.get("ENTRY_ID"), "CREATE_TIME", day, "BEGIN_TIME", begin, "END_TIME", end,
                "BOOK_NUM", p.get("BOOK_NUM"), "DEPART", p.get("depart"), "SFQD", "0", "SFQX", "0", "SHZT", "2");
        return reply("T_DATA_PDYY", "true", "预约成功！预约时间：" + day + " " + begin + "-" + end);
    }

    private JsonElement booking(Map<String, String> p, String flag, String done) {
        Map<String, String> r = first(mine("bookings", p, x -> x.get("GUID").equals(p.get("GUID"))
                && x.get("ENTRY_ID").equals(p.get("ENTRY_ID"))));
        refuse(r == null, "T_DATA_PDYY", "未找到该预约记录！");
        refuse("1".equals(r.get("SFQX")), "T_DATA_PDYY", "该预约已取消！");
        refuse("1".equals(r.get("SFQD")), "T_DATA_PDYY", "该预约已签到！");
        r.put(flag, "1");
        return reply("T_DATA_PDYY", "true", done);
    }

    // ---- records ----

    private List<Map<String, String>> table(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private List<Map<String, String>> where(String table, Predicate<Map<String, String>> f) {
        return table(table).stream().filter(f).collect(Collectors.toList());
    }

    private List<Map<String, String>> mine(String table, Map<String, String> p, Predicate<Map<String, String>> f) {
        return where(table, r -> r.get("TEL").equals(p.get("telephone")) && f.test(r));
    }

    private List<Map<String, String>> ofComp(String table, Map<String, String> p, Predicate<Map<String, String>> f) {
        String c = comp(p);
        return where(table, r -> r.get("COMP_CODE").equals(c) && f.test(r));
    }

    private Map<String, String> user(Map<String, String> p) {
        return first(where("users", r -> r.get("TEL").equals(p.get("telephone"))));
    }

    private String comp(Map<String, String> p) {
        Map<String, String> u = user(p);
        return u == null ? "" : u.get("COMP_CODE");
    }

    private static boolean sameFunc(Map<String, String> p, Map<String, String> r) {
        return Objects.equals(p.get("funcName"), r.get("funcName"));
    }

    private Map<String, String> add(String table, Map<String, String> p, String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("GUID", UUID.randomUUID().toString());
        r.put("TEL", p.get("telephone"));
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], nz(kv[i + 1]));
        }
        table(table).add(r);
        return r;
    }

    // Keeps the files of a JSON array (or one object) that carry FILE_CONTENT, under the given source.
    private void addFiles(Map<String, String> p, String json, String source) {
        JsonElement e = JsonParser.parseString(nz(json).isEmpty() ? "[]" : json);
        JsonArray files = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (e.isJsonObject()) {
            files.add(e);
        }
        for (JsonElement f : files) {
            JsonObject o = f.isJsonObject() ? f.getAsJsonObject() : new JsonObject();
            if (o.has("FILE_CONTENT")) {
                add("files", p, "SOURCE_GUID", source, "FILE_NAME", o.has("FILE_NAME") ? o.get("FILE_NAME").getAsString() : "",
                        "FILE_CONTENT", o.get("FILE_CONTENT").getAsString());
            }
        }
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    // Newest first; equal keys keep their order (field null: stored order).
    private static List<Map<String, String>> sorted(List<Map<String, String>> rows, String field) {
        List<Map<String, String>> out = new ArrayList<>(rows);
        if (field != null) {
            out.sort((a, b) -> nz(b.get(field)).compareTo(nz(a.get(field))));
        }
        return out;
    }

    // List reply {status, info, key: rows}: page ROWNUM (from 1) of 10, or every row when rownum is null.
    private static JsonObject page(String key, List<Map<String, String>> rows, String sortField, String rownum) {
        List<Map<String, String>> all = sorted(rows, sortField);
        int n = 1;
        try {
            n = Integer.parseInt(nz(rownum).trim());
        } catch (NumberFormatException e) {
            // no page number: the first page
        }
        int from = (n - 1) * PAGE;
        List<Map<String, String>> sub = rownum == null ? all : from < 0 || from >= all.size()
                ? Collections.<Map<String, String>>emptyList() : all.subList(from, Math.min(all.size(), from + PAGE));
        JsonObject o = status(!sub.isEmpty(), sub.isEmpty() ? "无相关记录！" : "查询成功！");
        JsonArray a = new JsonArray();
        for (Map<String, String> r : sub) {
            JsonObject row = new JsonObject();
            for (Map.Entry<String, String> f : r.entrySet()) {
                if (!OWNER.contains(f.getKey())) {
                    row.addProperty(f.getKey(), DATES.contains(f.getKey()) ? date(f.getValue()) : f.getValue());
                }
            }
            a.add(row);
        }
        o.add(key, a);
        return o;
    }

    private static JsonObject status(boolean ok, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", String.valueOf(ok));
        o.addProperty("info", info);
        return o;
    }

    private static JsonObject wrap(String key, JsonObject row) {
        JsonObject o = new JsonObject();
        o.add(key, new JsonArray());
        o.getAsJsonArray(key).add(row);
        return o;
    }

    // Action reply: {key: [{status, info}]}.
    private static JsonObject reply(String key, String status, String info) {
        JsonObject row = new JsonObject();
        row.addProperty("status", status);
        row.addProperty("info", info);
        return wrap(key, row);
    }

    // A refused action, answered with status "false" and the reason.
    private static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject reply;

        Refused(String key, String info) {
            super(info);
            reply = reply(key, "false", info);
        }
    }

    private static void refuse(boolean when, String key, String info) {
        if (when) {
            throw new Refused(key, info);
        }
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    private static String format(Date d, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(CN);
        return f.format(d);
    }

    // "yyyy-MM-dd[ HH:mm[:ss]]" (China time) -> "/Date(<millis>+0800)/"; "" stays "".
    private static String date(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        SimpleDateFormat f = new SimpleDateFormat(
                text.length() <= 10 ? "yyyy-MM-dd" : text.length() <= 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(CN);
        try {
            return "/Date(" + f.parse(text).getTime() + "+0800)/";
        } catch (ParseException e) {
            return text;
        }
    }
}
