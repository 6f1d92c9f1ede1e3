// Stand-in for the store's game SDK: the kind of game.
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
	online, offline
}
