/*
 * Runs a periodic job that keeps a local SQLite file, ssq.db in the working directory, filled with
 * draw results fetched over HTTP. main starts a thread that echoes console input to the log, reads
 * conf.properties and schedules updateDb on a Timer. Each run makes sure the tables exist and
 * reads the highest stored id from tOne and tTwo. It then requests the following range from the
 * URL templates in Config, parses the JSON with Gson and inserts one row per draw. Every database
 * access goes through getConnection, which opens and closes a fresh connection per call.
 */
package wj.run.ssq;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.compress.utils.Lists;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.CollectionUtils;

import wj.run.commons.utils.ObjectUtils;
import wj.run.ssq.model.Config;
import wj.run.ssq.model.PhaserOne;
import wj.run.ssq.model.PhaserTwo;

public class MainSSq {

    private static final Logger log = LogManager.getLogger(MainSSq.class);

    public static void main(String[] args) {

        // Reads whitespace-separated tokens from standard input in an endless loop and logs each
        // one. Nothing it reads reaches the update job.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                Scanner s=new Scanner(System.in);
                while(true){
                    log.info("您输入了"+s.next());
                }
            }
        },"输入线程");
        thread.start();
        // The config is read once and shared by every timer run. Its period in seconds is
        // multiplied by 1000, so 3600 gives a run every 3,600,000 ms, starting immediately.
        Config properties = getConfig();

        // 定时器
        Timer timer = new Timer();
        // 定时更新数据库的任务
        TimerTask timerTask = new TimerTask() {
            public void run() {
                try {
                    // Catching here keeps the Timer alive, because an exception escaping a
                    // TimerTask would cancel the Timer and stop all later runs.
                    updateDb(properties);
                } catch (Exception e) {
                    log.error("异常！", e);
                }
            }
        };
        // 设置执行时间
        Date date = new Date();
        // 执行间隔取自配置，单位为秒
        timer.schedule(timerTask, date, Long.parseLong(properties.getTimerPeriodSecond()) * 1000L);

    }

    /**
     * 更新数据库
     *
     * @param properties 配置文件对象
     */
    private static void updateDb(Config properties) {

        // 数据库初始化
        initDb();
        // 双色球
        // 获得最新一期期数
        Integer maxId = getSsqMaxId();
        // 查询数据
        getTop100(maxId, maxId + 1000, properties);
        // 大乐透
        // 获得最新一期期数
        Integer min = getDltMaxId();
        // 查询数据
        int max = min + 1000;

        // Ids below 10000 get one leading zero before they go into the URL. For example, a stored
        // 7001 gives the range 07001 to 08001. The range starts at the stored maximum itself, so
        // that draw is returned again and its insert is rejected as a duplicate.
        getDltTop100(min < 10000 ? "0" + min : String.valueOf(min), max < 10000 ? "0" + max : String.valueOf(max), properties);
    }

    /**
     * Callback that getStatement hands an open Statement. It may throw SQLException, which
     * getStatement logs.
     */
    interface StmtRun<T> {
        T run(Statement stmt) throws SQLException;
    }

    /**
     * Runs the callback on a Statement that try-with-resources closes before getConnection closes
     * the connection. Any exception is logged and null is returned, so callers typed Integer can
     * receive null.
     */
    private static <T> T getStatement(StmtRun<T> stmt) {
        return getConnection(con -> {
            T run = null;
            try (Statement statement = con.createStatement()) {
                run = stmt.run(statement);
            } catch (Exception e) {
                log.error(e);
            }
            return run;
        });

    }

    interface ConRun<T> {
        T run(Connection con) throws SQLException;
    }

    /**
     * Opens a new connection to ssq.db on every call. The SQLite driver creates the file if it is
     * missing, which is why initDb checks for the file before any other access. Errors are logged
     * and give null, and close failures are ignored.
     */
    private static <T> T getConnection(ConRun<T> conRun) {
        File db = new File(System.getProperty("user.dir") + File.separator + "ssq.db");
        Connection c = null;
        T run = null;
        try {
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
            run = conRun.run(c);
        } catch (Exception e) {
            log.error(e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
            }
        }
        return run;

    }

    /**
     * Tables are created only when ssq.db does not exist yet, since the check looks at the file,
     * not the tables. Both tables use id as primary key, and that key is what rejects duplicate
     * inserts later.
     */
    private static void initDb() {
        File db = new File(System.getProperty("user.dir") + File.separator + "ssq.db");
        if (!db.exists()) {

            getStatement(stmt -> {
                String ssqSql = "CREATE TABLE \"tOne\" (\"id\"\tINTEGER NOT NULL UNIQUE," +
                        "\t\"r1\"\tINTEGER NOT NULL," +
                        "\t\"r2\"\tINTEGER NOT NULL," +
                        "\t\"r3\"\tINTEGER NOT NULL," +
                        "\t\"r4\"\tINTEGER NOT NULL," +
                        "\t\"r5\"\tINTEGER NOT NULL," +
                        "\t\"r6\"\tINTEGER NOT NULL," +
                        "\t\"b1\"\tINTEGER NOT NULL," +
                        "\tPRIMARY KEY(\"id\"))";

                String dltSql = "CREATE TABLE \"tTwo\" (\"id\"\tINTEGER NOT NULL UNIQUE," +
                        "\t\"r1\"\tINTEGER NOT NULL," +
                        "\t\"r2\"\tINTEGER NOT NULL," +
                        "\t\"r3\"\tINTEGER NOT NULL," +
                        "\t\"r4\"\tINTEGER NOT NULL," +
                        "\t\"r5\"\tINTEGER NOT NULL," +
                        "\t\"b1\"\tINTEGER NOT NULL," +
                        "\t\"b2\"\tINTEGER NOT NULL," +
                        "\tPRIMARY KEY(\"id\"))";
                // Creates the two tables one after another on the same Statement. The value
                // returned is the second update's count.
                stmt.executeUpdate(ssqSql);
                return stmt.executeUpdate(dltSql);
            });
        }
    }

    /**
     * When conf.properties is missing, writes the Config defaults there, ignores any write error
     * and returns a default Config. Otherwise loads the file, keeping the default properties if
     * loading fails.
     */
    private static Config getConfig() {
        File property = new File(System.getProperty("user.dir") + File.separator + "conf.properties");
        log.info("conf.properties " + property.getAbsolutePath());
        Properties properties = new Config().toProperties();
        if (!property.exists()) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(property);
                properties.store(outputStream, null);
            } catch (Exception ex) {
            } finally {
                try {
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                }
            }
            return new Config();
        }
        try {
            properties = PropertiesLoaderUtils.loadProperties(new UrlResource(property.toURI().toURL()));
        } catch (IOException e) {
            log.error(e.getLocalizedMessage());
        }
        return new Config(properties);
    }

    /**
     * 从数据库 取当前记录 最大期号
     */
    private static Integer getDltMaxId() {
        // Returns 7001 when tTwo is empty, so the first fetch starts from that id. Otherwise
        // returns the highest stored id, read through PhaserTwo.
        int minId = 7001;
        return getStatement(stmt -> {
            ResultSet resultSet = stmt.executeQuery("SELECT * FROM tTwo ORDER BY id DESC LIMIT 1;");
            List<PhaserTwo> phasers = new ArrayList<>();
            while (resultSet.next()) {
                PhaserTwo phaserTwo = new PhaserTwo(resultSet);
                phasers.add(phaserTwo);
            }
            if (CollectionUtils.isEmpty(phasers)) return minId;
            return phasers.get(0).getId();
        });

    }
    /**
     * 从数据库 取当前记录 最大期号
     */
    private static Integer getSsqMaxId() {
        // Same as getDltMaxId but for tOne, with 2017041 as the starting id when the table is
        // empty.
        int minId = 2017041;
        return getStatement(stmt -> {
            ResultSet resultSet = stmt.executeQuery("SELECT * FROM tOne ORDER BY id DESC LIMIT 1;");
            List<PhaserOne> phasers = new ArrayList<>();
            while (resultSet.next()) {
                PhaserOne phaserOne = new PhaserOne(resultSet);
                phasers.add(phaserOne);
            }
            if (CollectionUtils.isEmpty(phasers)) return minId;
            return phasers.get(0).getId();
        });

    }

    /**
     * 大乐透
     */
    private static void getDltTop100(String minId, String maxId, Config config){
        // 获取当前期数  以及之后一千期数据
        HttpGet httpGet = new HttpGet(MessageFormat.format(config.getDltUrl(), minId, maxId));
        // The response is read as text in the platform default charset. It is expected to hold an
        // object under value whose list array carries one entry per draw.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            String string = EntityUtils.toString(httpClient.execute(httpGet).getEntity(),
                    Charset.defaultCharset());
            // 字符串转Json对象
            HashMap hashMap = new Gson().fromJson(string, HashMap.class);
            LinkedTreeMap value = (LinkedTreeMap) hashMap.get("value");
            List<LinkedTreeMap> res = (List<LinkedTreeMap>) value.get("list");
            // 转出 相关信息 存入 数据库
            List<PhaserTwo> phaserTwos = Lists.newArrayList();
            // Each lotteryDrawResult holds seven space-separated numbers: the first five go to
            // r1..r5 and the last two to b1 and b2. The draw id comes from lotteryDrawNum.
            for (Map<String, String> map : res) {
                PhaserTwo two = new PhaserTwo();
                two.setId(ObjectUtils.toInt(map.get("lotteryDrawNum")));
                String[] reds = map.get("lotteryDrawResult").split(" ");
                two.setR1(ObjectUtils.toInt(reds[0]));
                two.setR2(ObjectUtils.toInt(reds[1]));
                two.setR3(ObjectUtils.toInt(reds[2]));
                two.setR4(ObjectUtils.toInt(reds[3]));
                two.setR5(ObjectUtils.toInt(reds[4]));
                two.setB1(ObjectUtils.toInt(reds[5]));
                two.setB2(ObjectUtils.toInt(reds[6]));
                phaserTwos.add(two);
            }
            // All rows are inserted on one connection and one Statement. A failing insert, such as
            // an id already stored, is logged as a warning and the loop moves on to the next row.
            getConnection(new ConRun<Integer>() {
                @Override
                public Integer run(Connection con) throws SQLException {
                    Statement stmt = con.createStatement();
                    for (PhaserTwo one : phaserTwos) {
                        String sql = one.toInsertSql();
                        log.info(sql);
                        try {
                            stmt.executeUpdate(sql);
                        } catch (SQLException e) {
                            log.warn(one.getId() + "当期数据已存在！");
                        }
                    }
                    return null;
                }
            });
        } catch (IOException e) {
            // Only IOException from the request or the read is caught here. Parsing and cast
            // errors propagate up to the TimerTask, which logs them.
            log.error("获取数据错误！" + e.getLocalizedMessage());
        }
    }

    /**
     * 双色球
     */
    private static void getTop100(Integer minId, int maxId, Config config) {
        // 获取当前期数  以及之后一千期数据
        HttpGet httpGet = new HttpGet(MessageFormat.format(config.getUrl(), minId + "", maxId + ""));
        // Ids are passed to MessageFormat as strings, because a number argument would be formatted
        // with grouping separators, turning 2017041 into 2,017,041 in locales such as English.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            String string = EntityUtils.toString(httpClient.execute(httpGet).getEntity(),
                    Charset.defaultCharset());
            // 字符串转Json对象
            HashMap hashMap = new Gson().fromJson(string, HashMap.class);
            List<Map<String, String>> res = (List<Map<String, String>>) hashMap.get("result");
            // 转出 相关信息 存入 数据库
            List<PhaserOne> phaserOnes = Lists.newArrayList();
            // Each result entry gives the id in code, six comma-separated numbers in red for
            // r1..r6, and a single number in blue for b1.
            for (Map<String, String> map : res) {
                PhaserOne one = new PhaserOne();
                one.setId(ObjectUtils.toInt(map.get("code")));
                String[] reds = map.get("red").split(",");
                one.setR1(ObjectUtils.toInt(reds[0]));
                one.setR2(ObjectUtils.toInt(reds[1]));
                one.setR3(ObjectUtils.toInt(reds[2]));
                one.setR4(ObjectUtils.toInt(reds[3]));
                one.setR5(ObjectUtils.toInt(reds[4]));
                one.setR6(ObjectUtils.toInt(reds[5]));
                one.setB1(ObjectUtils.toInt(map.get("blue")));
                phaserOnes.add(one);
            }
            // A duplicate id fails its insert on the primary key and is only logged, so runs over
            // overlapping ranges leave existing rows unchanged.
            getConnection(new ConRun<Integer>() {
                @Override
                public Integer run(Connection con) throws SQLException {
                    Statement stmt = con.createStatement();
                    for (PhaserOne one : phaserOnes) {
                        String sql = one.toInsertSql();
                        log.info(sql);
                        try {
                            stmt.executeUpdate(sql);
                        } catch (SQLException e) {
                            log.warn(one.getId() + "重复了！");
                        }
                    }
                    return null;
                }
            });
        } catch (IOException e) {
            // A runtime error from parsing escapes to updateDb, so the tTwo update later in the
            // same run is skipped until the next timer tick.
            log.error("获取数据错误！" + e.getLocalizedMessage());
        }
    }
}
