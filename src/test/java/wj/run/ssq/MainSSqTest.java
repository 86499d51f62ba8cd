/*
 * Runs MainSSq against a local JDK HttpServer answering both draw APIs, with user.dir pointed at a
 * temp folder holding conf.properties, then reads the SQLite file directly. The first update comes
 * from main's timer; the second calls the private getConfig and updateDb by reflection after the
 * answers change. It checks the issue ranges queried and that issues already stored are not stored
 * again.
 */
package wj.run.ssq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wj.run.ssq.model.Config;

class MainSSqTest {

    /** 两个接口当前的应答，以及收到的查询串 */
    private final String[] answers = new String[2];
    /**
     * Handlers run on server threads while the test thread reads this list.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();

    private static final String SSQ_ITEM = "{\"code\":\"%s\",\"red\":\"%s\",\"blue\":\"%s\"}";
    private static final String DLT_ITEM = "{\"lotteryDrawNum\":\"%s\",\"lotteryDrawResult\":\"%s\"}";

    @Test
    void updateFillsBothTablesAndNextRunStartsFromLargestIssue(@TempDir Path dir) throws Exception {
        // Port 0 lets the system pick a free port, read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < 2; i++) {
            // Copy of i for the lambda: index 0 answers /ssq, index 1 /dlt.
            int game = i;
            server.createContext(i == 0 ? "/ssq" : "/dlt", ex -> {
                queries.add(ex.getRequestURI().getQuery());
                byte[] body = answers[game].getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // {0} and {1} are the start and end issue; a 3600 s period keeps the timer from firing
        // again during the test.
        Files.writeString(dir.resolve("conf.properties"),
                Config.p_get_url + "=" + base + "/ssq?issueStart={0}&issueEnd={1}\n"
                        + Config.p_dlt_url + "=" + base + "/dlt?startTerm={0}&endTerm={1}\n"
                        + Config.getP_timer_period() + "=3600\n");
        String ssq1 = String.format(SSQ_ITEM, "2017041", "03,09,14,21,27,33", "06");
        String ssq2 = String.format(SSQ_ITEM, "2017042", "01,07,12,18,25,30", "11");
        // Issues with leading zeros, stored as 7001 and 7002.
        String dlt1 = String.format(DLT_ITEM, "07001", "02 11 19 24 35 03 09");
        String dlt2 = String.format(DLT_ITEM, "07002", "06 13 20 27 33 01 12");
        answers[0] = ssq(ssq1 + "," + ssq2);
        answers[1] = dlt(dlt1 + "," + dlt2);

        String userDir = System.getProperty("user.dir");
        InputStream in = System.in;
        // MainSSq is expected to read its config and create ssq.db under this folder; both
        // JVM-wide settings are restored in finally.
        System.setProperty("user.dir", dir.toString());
        System.setIn(new ByteArrayInputStream("hello".getBytes()));
        try {
            // 第一次更新：由 main 的定时器立即执行
            MainSSq.main(new String[0]);
            Path db = dir.resolve("ssq.db");
            // Polls up to 300 × 100 ms = 30 s until the file exists and tTwo has both rows; count
            // gives -1 while that fails.
            for (int i = 0; i < 300 && !(Files.exists(db) && count(db, "tTwo") == 2); i++) Thread.sleep(100);
            // Red "03" is stored as 3; columns come back joined by spaces.
            assertEquals("2017041 3 9 14 21 27 33 6", row(db, "SELECT id, r1, r2, r3, r4, r5, r6, b1 FROM tOne WHERE id = 2017041"));
            assertEquals("7001 2 11 19 24 35 3 9", row(db, "SELECT id, r1, r2, r3, r4, r5, b1, b2 FROM tTwo WHERE id = 7001"));

            // 第二次更新：从已存最大期号开始查询，已有的期不重复存
            answers[0] = ssq(ssq2 + "," + String.format(SSQ_ITEM, "2017043", "05,10,16,22,28,31", "02"));
            answers[1] = dlt(dlt2 + "," + String.format(DLT_ITEM, "07003", "04 08 15 29 31 05 07"));
            Method getConfig = MainSSq.class.getDeclaredMethod("getConfig");
            Method updateDb = MainSSq.class.getDeclaredMethod("updateDb", Config.class);
            getConfig.setAccessible(true);
            updateDb.setAccessible(true);
            // Both methods are static, hence the null receiver.
            updateDb.invoke(null, getConfig.invoke(null));
            // Each range ends one year on: 2017041 to 2018041, and "07001" to "08001" keeps its
            // leading zero. The second run starts at the largest stored issue, 2017042 and 07002.
            assertEquals(List.of("issueStart=2017041&issueEnd=2018041", "startTerm=07001&endTerm=08001",
                    "issueStart=2017042&issueEnd=2018042", "startTerm=07002&endTerm=08002"), queries);
            // Three rows, not four: the repeated issue 2017042 is not stored twice.
            assertEquals(3, count(db, "tOne"));
            assertEquals(3, count(db, "tTwo"));
            assertEquals("7003 4 8 15 29 31 5 7", row(db, "SELECT id, r1, r2, r3, r4, r5, b1, b2 FROM tTwo WHERE id = 7003"));
        } finally {
            System.setProperty("user.dir", userDir);
            System.setIn(in);
            server.stop(0);
        }
    }

    private static String ssq(String items) {
        return "{\"result\":[" + items + "]}";
    }

    private static String dlt(String items) {
        return "{\"value\":{\"list\":[" + items + "]}}";
    }

    private static int count(Path db, String table) {
        try {
            // Any failure, such as a missing file or table, gives -1 so the polling loop keeps
            // waiting.
            return Integer.parseInt(row(db, "SELECT count(*) FROM " + table));
        } catch (Exception e) {
            return -1;
        }
    }

    private static String row(Path db, String sql) throws Exception {
        // Opens a fresh SQLite connection per call and reads only the first row.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                sb.append(i > 1 ? " " : "").append(rs.getString(i));
            }
            return sb.toString();
        }
    }
}
