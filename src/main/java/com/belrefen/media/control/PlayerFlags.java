/*
 * Declares two boolean constants, both true.
 */
package com.belrefen.media.control;

interface PlayerFlags {
	public boolean PLAYER_FLAG_ENABLED=true;
	public boolean PLAYER_FLAG_VISIBLE=true;
}
