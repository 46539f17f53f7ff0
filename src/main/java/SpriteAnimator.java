/*
 * Plays frame sequences described by an EffectData. setSequence or restart selects a sequence and
 * loads the duration of its first frame. Each update counts that duration down and moves to the
 * next frame, wrapping at the end. draw renders the current frame as a list of image regions with
 * offsets and flips. Durations come from 5-byte records in partData, frame contents from 5-byte
 * records in frameSubParts, and source rectangles from 4-byte records in imageRegions.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator
{
    public SpriteAnimator(EffectData info, boolean visible)
    {
        this.visible = visible;
        this.data = info;

        setSequence(0, 0, 0);
    }

    public boolean visible = true;
    public EffectData data;

    public int sequence = -1;    // 序列
    public int frame = -1;       // 帧索引
    public int loopCount = -1;   // 动画序列已播放的遍数
    public int repeatCount = -1; // 动画序列重复播放的次数
    public int frameTicks = -1;  // 当前帧剩余的持续时间

    // 帧数据中的翻转编号到 drawRegion 变换值的映射
    public static final int[] FLIP_MAP = { 0, 5, 3, 6, 2, 7, 1, 4 };

    public final int getFrameCount(int sequence) {
        return data.framePartCounts[sequence];
    }

    /**
     * An out-of-range sequence leaves the current state untouched, but the ticks updates still
     * run. The frame duration is byte 4 of record frameFirstPart[sequence] + frame: with
     * frameFirstPart[2] = 7, frame 0 reads partData[39].
     */
    public final void setSequence(int sequence, int ticks, int repeat) {
        if ((sequence >= 0) && (sequence < this.data.frameFirstPart.length)) {
            this.paused = false;
            this.sequence = sequence;
            this.repeatCount = repeat;
            this.frame = 0;

            this.loopCount = 1;
            this.frameTicks = this.data.partData[(4 + (this.data.frameFirstPart[this.sequence] + this.frame) * 5)];
        }

        for (int j = 0; j < ticks; ++j)
            this.update();
    }

    public final void restart(int sequence, int repeat) {
        this.setSequence(sequence, 0, repeat);
    }

    /**
     * A frame with duration 3 lasts three updates (3, 2, 1, then advance), and a duration of 0 or
     * 1 lasts one. The index wraps by modulo, so frame 3 of a 4-frame sequence returns to 0.
     */
    private void advanceFrame() {
        if (this.frameTicks > 1) {
            this.frameTicks -= 1;
            return;
        }

        this.frame += 1;
        this.frame %= getFrameCount(this.sequence);

        this.frameTicks = this.data.partData[(4 + (this.data.frameFirstPart[this.sequence] + this.frame) * 5)];
    }

    public final void update()
    {
        if (paused) return;

        // loopCount counts passes only when a repeat count is set, and nothing here stops playback
        // when that count is reached.
        if ((this.repeatCount > 0) && (this.isLastFrame())) {
            this.loopCount += 1;
        }

        this.advanceFrame();
    }

    public boolean paused = false;

    /**
     * True on the final update of the last frame, just before it wraps to frame 0.
     */
    public final boolean isLastFrame() {
        return (this.frame == getFrameCount(this.sequence) - 1) && (this.frameTicks == 1);
    }

    public final void draw(Graphics g, int x, int y) {
        drawFrames(g, x, y);
    }

    private void drawFrames(Graphics g, int x, int y) {
        if (!this.visible) return;

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        // 获取一帧动画(有几个图片region)
        int regionCount = 0;
        // The number of sub-parts in this frame is the next frame's start minus this one's, or,
        // for the last frame, the total record count minus this start. With starts {0, 2, 5} and 7
        // records, frames 0, 1 and 2 have 2, 3 and 2 parts.
        if (this.frame == this.data.frameSubPartStarts[this.sequence].length - 1) {
            if (this.frame == 0) {
                regionCount = this.data.frameSubParts[this.sequence].length / 5;
            } else {
                regionCount = this.data.frameSubParts[this.sequence].length / 5
                        - this.data.frameSubPartStarts[this.sequence][this.frame];
            }
        } else if (this.frame == 0) {
            regionCount = this.data.frameSubPartStarts[this.sequence][(this.frame + 1)];
        } else {
            regionCount = this.data.frameSubPartStarts[this.sequence][(this.frame + 1)]
                    - this.data.frameSubPartStarts[this.sequence][this.frame];
        }

        /* <PUT ANIMATION ON SCREEN> */

        for (int i = 0; i < regionCount; i++) {

            byte imageIndex = this.data.frameSubParts[this.sequence][(0 + this.data.frameSubPartStarts[this.sequence][this.frame] * 5 + i * 5)];
            byte regionIdx = this.data.frameSubParts[this.sequence][(1 + this.data.frameSubPartStarts[this.sequence][this.frame] * 5 + i * 5)];
            byte offX = this.data.frameSubParts[this.sequence][(2 + this.data.frameSubPartStarts[this.sequence][this.frame] * 5 + i * 5)];
            byte offY = this.data.frameSubParts[this.sequence][(3 + this.data.frameSubPartStarts[this.sequence][this.frame] * 5 + i * 5)];
            byte flip = this.data.frameSubParts[this.sequence][(4 + this.data.frameSubPartStarts[this.sequence][this.frame] * 5 + i * 5)];

            // 找到对应动画(sequence)的第frame帧的第regionIdx个region在对象内部regionData中的
            // in internal regionData
            int sx = this.data.imageRegions[(this.data.imageFirstRegion[imageIndex] + regionIdx) * 4 + 0];
            int sy = this.data.imageRegions[(this.data.imageFirstRegion[imageIndex] + regionIdx) * 4 + 1];
            int width = this.data.imageRegions[(this.data.imageFirstRegion[imageIndex] + regionIdx) * 4 + 2];
            int height = this.data.imageRegions[(this.data.imageFirstRegion[imageIndex] + regionIdx) * 4 + 3];

            // Region bytes are signed, so a stored 200 reads as -56, and adding 256 restores it.
            // offX and offY stay signed so that offsets can be negative.
            if (sx < 0) sx += 256;
            if (sy < 0) sy += 256;
            if (width < 0) width += 256;
            if (height < 0) height += 256;

            // The flip number is turned into a drawRegion transform through FLIP_MAP, and anchor 0
            // is treated as top-left.
            drawPart(g, this.data.images[imageIndex], sx, sy, width, height, flip, x + offX, y + offY, 0);
        }
        /* </PUT ANIMATION ON SCREEN> */

        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Resets the clip to a fixed 240×320 area for every part, which is why drawFrames saves and
     * restores the caller's clip. A null image draws nothing.
     */
    private static void drawPart(Graphics g, Image image, int sx, int sy, int w, int h,
            int transform, int x, int y, int anchor) {
        g.setClip(0, 0, 240, 320);

        if (null != image) g.drawRegion(image, sx, sy, w, h, FLIP_MAP[transform], x, y, anchor);
    }
}
