package com.util;

import java.io.File;

public class FileUtil
{
	public static boolean deleteFile(File file)
	{
		return file.delete();
	}

	/**
	 * Deletes a file, or a folder with everything in it. True when nothing is left.
	 */
	public static boolean deleteFoder(File file)
	{
		File[] files = file.listFiles();
		if (files != null)
		{
			for (File child : files)
			{
				deleteFoder(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
