/*
 * 替身（stand-in）：代替 MainSSq 的两个开奖 web API（双色球、大乐透），这里无法访问真实接口。
 * 不是真实服务，只从文件读出开奖数据并按期号范围返回。
 *
 * 运行：java stubs/DrawServer.java PORT DRAWS_FILE
 * 文件每行一期：游戏 期号 七个号码，例如 "ssq 2017041 01 02 03 04 05 06 07"、"dlt 07001 01 02 03 04 05 06 07"
 *
 * GET /ssq?issueStart=A&issueEnd=B   -> {"result":[{"code":"2017041","red":"01,02,03,04,05,06","blue":"07"}, ...]}
 * GET /dlt?startTerm=A&endTerm=B     -> {"value":{"list":[{"lotteryDrawNum":"07001","lotteryDrawResult":"01 02 03 04 05 06 07"}, ...]}}
 * 返回该游戏期号在 A 到 B 之间（含两端）的各期；每次请求都重新读取文件。
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class DrawServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path draws = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ssq", ex -> {
            Map<String, String> q = query(ex);
            StringJoiner items = new StringJoiner(",");
            for (String[] d : select(draws, "ssq", q.get("issueStart"), q.get("issueEnd"))) {
                items.add("{\"code\":\"" + d[1] + "\",\"red\":\"" + String.join(",", d[2], d[3], d[4], d[5], d[6], d[7])
                        + "\",\"blue\":\"" + d[8] + "\"}");
            }
            reply(ex, "{\"result\":[" + items + "]}");
        });
        server.createContext("/dlt", ex -> {
            Map<String, String> q = query(ex);
            StringJoiner items = new StringJoiner(",");
            for (String[] d : select(draws, "dlt", q.get("startTerm"), q.get("endTerm"))) {
                items.add("{\"lotteryDrawNum\":\"" + d[1] + "\",\"lotteryDrawResult\":\""
                        + String.join(" ", d[2], d[3], d[4], d[5], d[6], d[7], d[8]) + "\"}");
            }
            reply(ex, "{\"value\":{\"list\":[" + items + "]}}");
        });
        server.start();
        System.out.println("DrawServer on http://127.0.0.1:" + port + " serving " + draws);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return q;
    }

    private static Iterable<String[]> select(Path draws, String game, String start, String end) throws IOException {
        long from = Long.parseLong(start);
        long to = Long.parseLong(end);
        return Files.readAllLines(draws).stream()
                .map(line -> line.trim().split("\\s+"))
                .filter(d -> d.length == 9 && d[0].equals(game))
                .filter(d -> Long.parseLong(d[1]) >= from && Long.parseLong(d[1]) <= to)
                .toList();
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
