/*
 * WCS 替身（stub）：真实的 WCS 是指挥仓库设备的另一套系统，不在本项目中重建。
 * 本程序只用 JDK，接收 WMS 发来的任务状态变更（/api/Wms/WmsTask/ChangeTaskStatus），
 * 打印收到的内容并回复 {"code":0,...}，让操作员更改任务状态的流程能在本机运行。
 *
 * 用法：java stubs/WcsStub.java [端口，缺省18990，0为任取空闲端口]
 * 然后以 -Dwcs.url=http://127.0.0.1:端口 启动 WMS。
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WcsStub {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18990;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/Wms/WmsTask/ChangeTaskStatus", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("ChangeTaskStatus " + body);
            byte[] reply = "{\"code\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("WcsStub listening on port " + server.getAddress().getPort());
    }
}
