package server.http;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the live SDK's image hosts (the face host the code names as img.example/face/,
 * and the gift and icon hosts the server's data points at): plain solid PNGs made from the path,
 * GET /images/WxH/rrggbb.png or /face/WxH/rrggbb.png (1..1024 px); any other path gets 404.
 */
public class ImageEndpoints {
    private static final Pattern NAME = Pattern.compile("/(images|face)/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.png");

    public static void register(LiveHttpServer server) {
        server.register("/images/", ImageEndpoints::image);
        server.register("/face/", ImageEndpoints::image);
    }

    static LiveHttpServer.Reply image(LiveHttpServer.Request request, LiveHttpServer server) throws Exception {
        Matcher m = NAME.matcher(request.path);
        if (!"GET".equals(request.method) || !m.matches()) return LiveHttpServer.Reply.code(404, "NoSuchImage", null);
        int w = Integer.parseInt(m.group(2));
        int h = Integer.parseInt(m.group(3));
        if (w < 1 || h < 1 || w > 1024 || h > 1024) return LiveHttpServer.Reply.code(404, "NoSuchImage", null);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(m.group(4), 16)).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new LiveHttpServer.Reply(200, "image/png", png.toByteArray());
    }
}
