package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite that plays one actor of an AnimationBank: the current action and frame, a position
 * and a palette. advance() moves it on by one tick; paint() draws the current frame.
 */
public class Animation
{
    private AnimationBank bank;
    private int actorId;
    private int action;
    private int frame;
    private int tick;           // ticks already spent on the current frame
    private int x;
    private int y;
    private int palette;
    private boolean left;       // mirror horizontally
    private boolean visible = true;

    /** With loadImages the actor's palette 0 images are loaded; the actor data must be loaded. */
    public Animation(AnimationBank bank, int actorId, boolean loadImages)
    {
        this.bank = bank;
        this.actorId = actorId;
        if (loadImages)
            bank.initImages(actorId);
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g)
    {
        if (visible)
            bank.drawActor(g, actorId, action, frame, x, y, left, palette);
    }

    /**
     * Moves on by one tick. A frame is shown for the number of ticks in the third value of its
     * frame data (0 counts as 1). At the end of the action, loop starts it again; otherwise the
     * last frame is held and true is returned, on this and every later call.
     */
    public boolean advance(boolean loop)
    {
        // An action with no frames counts as ended at once, even when loop is true.
        int count = getFrameCount();
        if (count == 0)
            return true;
        // an action or actor switch may have left the frame past the end
        if (frame >= count)
            frame = count - 1;
        // The tick is counted before the test, so a frame with value 3 moves on at the third call;
        // values 0 and 1 both move on at the first call.
        if (++tick < bank.getActor(actorId).actionFrames[action][frame * bank.getFrameStride() + 2])
            return false;
        if (frame < count - 1)
        {
            frame++;
            tick = 0;
            return false;
        }
        if (!loop)
        {
            tick--;     // stay at the end, so the next call reports it again
            return true;
        }
        frame = 0;
        tick = 0;
        return false;
    }

    public int getAction()
    {
        return action;
    }

    public int getFrame()
    {
        return frame;
    }

    /** Frames in the current action; 0 when the action is out of range or has none. */
    public int getFrameCount()
    {
        MeshData data = bank.getActor(actorId);
        if (data == null || action >= data.actionFrames.length || data.actionFrames[action] == null)
            return 0;
        // Each frame takes getFrameStride() values; for example, 12 values with stride 4 make 3
        // frames.
        return data.actionFrames[action].length / bank.getFrameStride();
    }

    /** Sets the action and plays it from the start. */
    public void setAction(int action)
    {
        this.action = action;
        frame = 0;
        tick = 0;
    }

    /** Sets the action only if it differs, so an action set on every tick keeps playing. */
    public void changeAction(int action)
    {
        if (action != this.action)
            setAction(action);
    }

    /** Jumps to a frame of the current action; the time spent on the frame is kept. */
    public void setFrame(int frame)
    {
        // No range check here; advance pulls a frame past the end back to the last frame.
        this.frame = frame;
    }

    /** Restarts the current action with the given ticks already spent on its first frame. */
    public void setDelay(int ticks)
    {
        frame = 0;
        // The first frame then ends sooner: with frame value 4 and ticks 1, the third advance
        // moves to frame 1.
        tick = ticks;
    }

    /** Sets the action from the start, drawn mirrored when left is true. */
    public void setAnim(int action, boolean left)
    {
        setAction(action);
        this.left = left;
    }

    /** Sets the palette the frames are drawn with, loading its images when load is true. */
    public void setPalette(int palette, boolean load)
    {
        this.palette = palette;
        if (load)
            bank.initImage(actorId, palette);
    }

    /** Switches to another actor of the same bank; position and palette are kept. */
    public void setPart(int actorId, boolean resetAction, boolean resetFrame, boolean load)
    {
        this.actorId = actorId;
        if (resetAction)
            action = 0;
        // When the frame is kept, the new actor may have fewer frames; advance clamps it.
        if (resetFrame)
        {
            frame = 0;
            tick = 0;
        }
        if (load)
            bank.initImage(actorId, palette);
    }

    /** Drops the bank; the actor data and images stay in the bank for other sprites. */
    public void release()
    {
        // paint, advance and getFrameCount read the bank, so the sprite can't be used after this.
        bank = null;
    }

    public void hide()
    {
        visible = false;
    }
}
