package com.prilevik.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Data;

/**
 * 条形码 工具类, 构建条形码涉及的参数通过 Adaptor 配置
 */
public class CkBarCode {

    private CkBarCode() {}

    /**
     * A fair lock guards lazy creation of the shared default instance.
     */
    private static final ReentrantLock rl = new ReentrantLock(true);

    private static CkBarCode ckBarCode;

    private Adaptor adaptor = new Adaptor();

    /**
     * Returns one shared instance with default settings; if the thread is interrupted while
     * waiting, the lock is not taken and the instance is returned as it stands.
     */
    public static CkBarCode init() {
        try {
            rl.lockInterruptibly();
            if (ckBarCode == null) {
                ckBarCode = new CkBarCode();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (rl.isHeldByCurrentThread()) {
                rl.unlock();
            }
        }
        return ckBarCode;
    }

    /**
     * Each call builds a separate instance bound to the given adaptor, not the shared one.
     */
    public static CkBarCode init(Adaptor adaptor) {
        CkBarCode ckBarCode = new CkBarCode();
        ckBarCode.adaptor = adaptor;
        return ckBarCode;
    }

    /**
     * 获取条形码图片
     */
    public BufferedImage getBarCode(String vaNumber) {
        try {
            Code128Writer writer = new Code128Writer();
            // Width and height come from the adaptor; hints carry the UTF-8 character set. Returns
            // null if encoding fails.
            BitMatrix bitMatrix = writer.encode(vaNumber, BarcodeFormat.CODE_128, adaptor.getWIDTH(), adaptor.getHEIGHT(), adaptor.getHints());
            return  MatrixToImageWriter.toBufferedImage(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取条形码图片 (带文字)
     *
     * @param vaNumber 条形码的内容
     * @param word     需要增加的文字
     * @return
     */
    public BufferedImage getBarCodeWithWord(String vaNumber, String word) {
       return insertWords(getBarCode(vaNumber), word);
    }


    /**
     * 在条形码背景插入文字
     *
     * @param image 条形码的BufferedImage图片
     * @param words  需要增加的文字
     * @return
     */
    private BufferedImage insertWords(BufferedImage image, String words) {
        if (image != null && StringJudge.notNull(words)) {
            // The output canvas is WORD_HEIGHT tall, taller than the bar code, leaving a strip
            // below it for the text; a failed bar code or null or empty words make the method
            // return null.
            BufferedImage outImage = new BufferedImage(adaptor.getWIDTH(), adaptor.getWORD_HEIGHT(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = outImage.createGraphics();
            // 设置画笔
            setGraphics2D(g2d);
            setColorWhite(g2d);
            g2d.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
            // 文字
            g2d.setColor(Color.BLACK);
            g2d.setFont(new Font("微软雅黑", Font.PLAIN, 18));
            int strWidth = g2d.getFontMetrics().stringWidth(words);
            // 居中
            int wordStartX = (adaptor.getWIDTH() - strWidth) / 2;
            // The text baseline sits 20 pixels below the bar code; with the defaults that is y =
            // 70 on a 75-pixel canvas.
            int wordStartY = adaptor.getHEIGHT() + 20;
            g2d.drawString(words, wordStartX, wordStartY);
            g2d.dispose();
            outImage.flush();
            return outImage;
        }
        return null;
    }

    /**
     * 设置 Graphics2D 属性  （抗锯齿）
     */
    private static void setGraphics2D (Graphics2D g2d) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
        g2d.setStroke(new BasicStroke(1F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
    }


    /**
     * 设置背景为白色
     */
    private static void setColorWhite (Graphics2D g2d) {
        g2d.setColor(Color.WHITE);
        // Fills a fixed 600x600 area, which covers the canvas only while WIDTH and WORD_HEIGHT
        // stay at most 600.
        g2d.fillRect(0, 0, 600, 600);
        g2d.setColor(Color.BLACK);
    }

    @Data
    public static class Adaptor {
        private int WIDTH = 300;
        private int HEIGHT = 50;
        private int WORD_HEIGHT = 75;
        private Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>() {
            private static final long serialVersionUID = 1L;
            {
                put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8);
            }
        };

    }


}
