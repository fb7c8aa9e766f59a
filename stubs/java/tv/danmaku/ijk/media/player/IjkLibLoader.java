/** Stand-in for ijkplayer's native library loader type; the stand-in player loads no native code. */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
