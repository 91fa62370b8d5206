/*
 * Decides whether the CPU meets a minimum architecture number. It runs cat on /proc/cpuinfo
 * through a ProcessBuilder, takes the text inside the first pair of parentheses, and parses the
 * digits after its 'v'. isCPUArchitectualSupport calls fetch_cpu_info, then CPUarchitecture, then
 * compares the number with SUPPORT_MIN_ARCHITECTUAL. A new CMDExecute runs the command on each
 * fetch.
 */
package com.galvatix.pp.utils.cpu;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CPUUtil {

	public static final int SUPPORT_MIN_ARCHITECTUAL = 7;

	/**
	 * Returns true only when the number parsed from /proc/cpuinfo is at least
	 * SUPPORT_MIN_ARCHITECTUAL. An IOException or a parse failure is logged and yields false.
	 */
	public static boolean isCPUArchitectualSupport() {
		boolean isSupport = false;
		try {
			String result = fetch_cpu_info();
			String row = CPUarchitecture(result);
			Log.d(CPUUtil.class.getSimpleName(), "***cpu architectural :" + row);
			int cpuArchitectual = Integer.valueOf(row);
			if (cpuArchitectual >= SUPPORT_MIN_ARCHITECTUAL) {
				isSupport = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return isSupport;
	}

	private static String fetch_cpu_info() throws IOException {
		CMDExecute cmdexe = new CMDExecute();
		String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
		String result = cmdexe.run(args, "/system/bin/");
		String cpuInfo = result + result;
		Log.i(result, cpuInfo);
		return cpuInfo;
	}

	/**
	 * Cuts from the first '(' to the next ')', then keeps what follows the first 'v' minus its
	 * last character, so '(v7l)' gives v7l and then 7. A missing ')' makes substring throw, which
	 * the caller catches.
	 */
	private static String CPUarchitecture(String result) {
		String mem = null;
		String val_temp = null;
		int n_pos = result.indexOf("(");
		val_temp = result.substring(n_pos + 1, result.length());

		n_pos = val_temp.indexOf(")");
		mem = val_temp.substring(0, n_pos);

		n_pos = mem.indexOf("v");
		mem = mem.substring(n_pos + 1, mem.length() - 1);
		return mem;
	}

	public static class CMDExecute {

		// 未指定工作目录时不执行命令，返回 null
		public synchronized String run(String[] cmd, String workdirectory)
				throws IOException {
			String result = null;
			ProcessBuilder builder = new ProcessBuilder(cmd);
			// 设置一个路径
			if (null != workdirectory) {
				builder.directory(new File(workdirectory));
				// Stderr is merged into the stream read below, so error text also lands in the
				// result.
				builder.redirectErrorStream(true);
				Process process = builder.start();
				InputStream in = process.getInputStream();
				try {
					byte[] re = new byte[1024];
					int len;
					result = "";
					while ((len = in.read(re)) != -1) {
						result += new String(re, 0, len);
					}
				} finally {
					if (in != null)
						in.close();
					process.destroy();
				}
			}
			return result;
		}
	}
}
