/*
 * Draws a QR code into a hand-made camera preview frame and checks that CaptureActivity.decode
 * reads its text back. A frame with nothing in it must give null.
 */
package com.welnotia.print.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Loading CaptureActivity needs the Android classes, hence Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptureActivityDecodeTest {

	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;

	/** A white NV21 frame (luminance plane, then neutral chroma) with the code drawn at (60, 20) */
	private static byte[] frame(BitMatrix code) {
		// NV21 is W × H luminance bytes plus W × H / 2 chroma bytes, so 320 × 240 × 3 / 2 =
		// 115200.
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
		if (code != null) {
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Dark modules become luminance 0 at row 20 + y and column 60 + x. The 200
						// × 200 code ends at x 260 and y 220, inside the 320 × 240 frame.
						nv21[(20 + y) * WIDTH + 60 + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void aQrCodeInAPreviewFrameIsDecodedAndABlankFrameGivesNothing() throws Exception {
		String text = "812AAA34";
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		assertEquals(text, CaptureActivity.decode(frame(code), WIDTH, HEIGHT));
		assertNull(CaptureActivity.decode(frame(null), WIDTH, HEIGHT));
	}
}
