/* Stand-in for the laser framework's VerifyImgUtils (the maker's, not served): draws the code with java.awt. */
package com.yqbsoft.laser.service.tool.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

public class VerifyImgUtils {

    private final String code;

    public VerifyImgUtils(String code) {
        this.code = code;
    }

    public BufferedImage getBuffImg() {
        // Fixed 100 by 36 size; a long code is clipped at the right edge.
        BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 36);
        Random random = new Random();
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 8; i++) {
            g.drawLine(random.nextInt(100), random.nextInt(36), random.nextInt(100), random.nextInt(36));
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString(code, 12, 27);
        g.dispose();
        return image;
    }
}
