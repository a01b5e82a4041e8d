/*
 * Public static non-final fields, so any code can change these IDs and the debug flag at runtime.
 */
package org.zenvenix;

public class UCSdkConfig {

	// cpID，由UC为注册成为CP商分配的唯一ID（必须为int值）
	public static int cpId = 605;

	// gameID，由UC为每款游戏分配的唯一ID（必须为int值）
	public static int gameId = 117706;

	// serverID，由客户端自定义
	public static int serverId = 0;

	// debug开关，可在调试时使用，请在发布时及时去除
	public static boolean debugMode = false;

}
