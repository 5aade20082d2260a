/*
 * Draws a Code 128 barcode, checks its 300 by 50 size and decodes it back to the same text with
 * ZXing. The captioned version is 25 pixels taller, and a null caption yields null.
 */
package com.prilevik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class CkBarCodeTest {

    @Test
    void drawsCode128ThatDecodesBack() throws Exception {
        BufferedImage image = CkBarCode.init().getBarCode("CK-2026-001");
        assertEquals(300, image.getWidth());
        assertEquals(50, image.getHeight());
        // Decoding the drawn pixels proves the bars form a valid Code 128 symbol of the input, not
        // just an image of the right size.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        assertEquals("CK-2026-001", new Code128Reader().decode(bitmap).getText());

        BufferedImage withWord = CkBarCode.init().getBarCodeWithWord("CK-2026-001", "CK-2026-001");
        assertEquals(300, withWord.getWidth());
        assertEquals(75, withWord.getHeight());
        assertNull(CkBarCode.init().getBarCodeWithWord("CK-2026-001", null));
    }

}
