// Stand-in for the Mob tools log switch (com.mob.tools.log.c.a()) that GuidActivity calls before ShareSDK
// starts; this stand-in keeps no log, so there is nothing to switch.
package com.mob.tools.log;

public class c {
	public static void a() {
	}
}
