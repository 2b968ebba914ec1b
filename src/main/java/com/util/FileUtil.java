/*
 * Deletes a single file directly, or a folder by handing it to
 * MaImageGridViewActivity.deleteFoder; each returns that call's result.
 */
package com.util;

import java.io.File;

import com.activity.MaImageGridViewActivity;

public class FileUtil
{
	public static boolean deleteFile(File file)
	{
		return file.delete();
	}

	public static boolean deleteFoder(File file)
	{
		return MaImageGridViewActivity.deleteFoder(file);
	}
}
