/*
 * SoundPlayer.init offers every constant here to getSoundResource.
 */
package com.obbevel.common.sound;

/** The sound effects a game supplies through {@code getSoundResource}. */
public enum SoundType {
	START, BLOW, FALL_DOWN, GAME_OVER, NO_MOVES
}
