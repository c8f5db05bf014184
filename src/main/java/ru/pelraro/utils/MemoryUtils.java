/*
 * Converts bytes to mebibytes and reports heap headroom and free storage.
 */
package ru.pelraro.utils;

import android.os.StatFs;
import android.support.annotation.NonNull;

import java.io.File;

public class MemoryUtils {

	static public double bytesToMb(double bytes){
		return bytes/(1024L*1024L);
	}
	
	public static long getAvailableMemory(){
		// This is how far the heap can still grow: its maximum minus what is already reserved, not
		// counting free space inside the reserved part.
		return (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory());
	}
	
	public static boolean hasEnoughMemory(long memoryRequired){
		return memoryRequired < getAvailableMemory();
	}
	
	public static double getAvailableMemoryMb(){
		return bytesToMb(getAvailableMemory());
	}

    /**
     * Returns storage available at passed <tt>path</tt> in bytes
     */
    public static long getAvailableStorage(@NonNull File path) {
        StatFs statFs = new StatFs(path.getAbsolutePath());
        // The cast makes the product a long, so large volumes don't overflow int.
        return statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
    }
}
