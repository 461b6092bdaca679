/* Stand-in for the cocos2d-x engine's native library libgame.so, which is not rebuilt: empty, so
 * that NewMoon's System.loadLibrary("game") loads. */
