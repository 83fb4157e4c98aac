/*
 * Fills a shared 20-entry 4x5 colour matrix with preset values and applies it to a view's
 * background. Separately, it blurs a bitmap with a 3x3 weighted kernel.
 */
package com.misavio.bfsy.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;

/**
 * 去色处理
 */
public class ColorFilterUtils {
	
	private float[] array = new float[20];
	
	public void getHeibai(View view){
		getValue3();
		// getBackground() must be non-null or this throws a NullPointerException.
		view.getBackground().setColorFilter(new ColorMatrixColorFilter(array));
	}
	
	// 二值化 去色
	public void getValue1(){
		// Each colour channel becomes 5 times itself minus 254, clamped to 0..255: 50 gives 0, 100
		// gives 246, and 102 and above give 255, a sharp step near the middle; alpha passes
		// through.
		array[0] = 5; 
		array[1] = 0;
		array[2] = 0;
		array[3] = 0;
		array[4] = -256 + 2;
		array[5] = 0;
		array[6] = 5;
		array[7] = 0;
		array[8] = 0;
		array[9] = -256 + 2;
		array[10] = 0;
		array[11] = 0;
		array[12] = 5;
		array[13] = 0;
		array[14] = -256 + 2;
		array[15] = 0;
		array[16] = 0;
		array[17] = 0;
		array[18] = 5;
		array[19] = -256 + 2;
	}
	
	// 饱和度
	public void getValue2(){
		array[0] = -0.360F;
		array[1] = 1.691F; 
		array[2] = -0.320F;
		array[3] = 0.000F;
		array[4] =  0.000F;
		array[5] = 0.325F; 
		array[6] = 0.398F; 
		array[7] = 0.275F; 
		array[8] = 0.000F; 
		array[9] = 0.000F; 
		array[10] = 0.790F;
		array[11] = 0.790F;
		array[12] = -0.760F; 
		array[13] = 0.000F; 
		array[14] = 0.000F; 
		array[15] = 0.000F;	
		array[16] = 0.000F; 
		array[17] = 0.000F;
		array[18] = 1.000F;
		array[19] = 0.000F;
	}
	
	// 去色
	public void getValue3(){
		// Every output R, G and B is 0.308R + 0.609G + 0.082B, with weights summing to 0.999, so
		// each pixel becomes a grey of nearly the same brightness; entry 18 keeps alpha.
		array[0] = 0.308F; 
		array[1] = 0.609F; 
		array[2] = 0.082F; 
		array[3] = 0.000F; 
		array[4] = 0.000F;
		array[5] = 0.308F; 
		array[6] = 0.609F; 
		array[7] = 0.082F;
		array[8] = 0.000F; 
		array[9] = 0.000F;
		array[10] = 0.308F; 
		array[11] = 0.609F;
		array[12] = 0.082F; 
		array[13] = 0.000F; 
		array[14] = 0.000F;
		array[15] = 0.000F;
		array[16] = 0.000F;
		array[17] = 0.000F; 
		array[18] =	1.000F; 
		array[19] = 0.000F; 
	}
	
	/**
	 * @Description :   高斯模糊改进版
	 * @param bmp :
	 * @return
	 */
	public Bitmap blurImageAmeliorate(Bitmap bmp) {
		long start = System.currentTimeMillis();
		// 高斯矩阵
		int[] gauss = new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 };

		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		int pixR = 0;
		int pixG = 0;
		int pixB = 0;

		int pixColor = 0;

		int newR = 0;
		int newG = 0;
		int newB = 0;

		// Equals the sum of the kernel weights, so a flat area keeps its colour: nine pixels with
		// red 100 give 1600 / 16 = 100.
		int delta = 16; // 值越小图片会越亮，越大则越暗

		int idx = 0;
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		// Starts and stops one pixel inside each edge so every 3x3 neighbour index is valid;
		// border rows and columns are copied unchanged.
		for (int i = 1, length = height - 1; i < length; i++) {
			for (int k = 1, len = width - 1; k < len; k++) {
				idx = 0;
				for (int m = -1; m <= 1; m++) {
					for (int n = -1; n <= 1; n++) {
						pixColor = pixels[(i + m) * width + k + n];
						pixR = Color.red(pixColor);
						pixG = Color.green(pixColor);
						pixB = Color.blue(pixColor);

						newR = newR + (int) (pixR * gauss[idx]);
						newG = newG + (int) (pixG * gauss[idx]);
						newB = newB + (int) (pixB * gauss[idx]);
						idx++;
					}
				}

				newR /= delta;
				newG /= delta;
				newB /= delta;

				newR = Math.min(255, Math.max(0, newR));
				newG = Math.min(255, Math.max(0, newG));
				newB = Math.min(255, Math.max(0, newB));

				// Results go back into the same array the loop reads, so neighbours above and to
				// the left are already blurred when later pixels use them.
				pixels[i * width + k] = Color.argb(255, newR, newG, newB);

				newR = 0;
				newG = 0;
				newB = 0;
			}
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		long end = System.currentTimeMillis();
		L.d("used time=" + (end - start));
		return bitmap;
	}
}
