/*
 * Holds a 4-bit pattern together with a position, a coin value and a done flag. Each call to
 * rotate shifts the bits one place and counts the turns modulo 4 in offset. The five-argument
 * constructor and reset load one of five fixed patterns, start offset at 0 and rotate the
 * requested number of times. copyFrom copies every field except the position into an existing
 * instance.
 */
package velmerio;

public final class ShiftRegister {
    int xValue;
    int yValue;
    int pattern;
    byte[] bits;
    int state;
    int offset;
    boolean done;
    int coin = 0;
    
    public ShiftRegister(int x, int y, int pattern, int offset, int coin) 
    {
        this.xValue = x;
        this.yValue = y;
        this.offset = 0;
        this.state = 1;
        this.pattern = pattern;
        loadPattern();

        // Starting from offset 0, the loop leaves offset equal to the argument mod 4. Example:
        // pattern 1 (1,1,0,0) with offset 1 becomes 0,1,1,0 with offset 1.
        for (int i = 0; i < offset; i++) {
            rotate();
        }

        this.state = 1;
        this.coin = coin;
        this.done = false;
    }

    public final void reset ( int x, int y, int pattern, int offset, int coin)
    {
        this.xValue = x;
        this.yValue = y;
        this.offset = 0;
        this.state = 1;
        this.pattern = pattern;
        loadPattern();

        for ( int i = 0; i < offset; i++ ) {
            rotate();
        }

        this.state = 1;
        this.coin = coin;
        this.done = false;
    }

    /**
     * Loads pattern 1 unrotated. offset and coin keep their default of 0.
     */
    public ShiftRegister (int x, int y ) {
        xValue = x;
        yValue = y;
        state = 1;
        pattern = 1;
        loadPattern();

        done = false;
    }

    /**
     * Copies bit values into this instance's own array rather than sharing s.bits. This needs bits
     * to be allocated already, which every constructor does through loadPattern.
     */
    public final void copyFrom ( ShiftRegister s ) {
        state = s.state;
        offset = s.offset;
        for (int i = 0; i < 4; i++) {
            bits[i] = s.bits[i];
        }
        pattern = s.pattern;

        coin = s.coin;
        done = s.done;
    }

    /**
     * Allocates a fresh array on every call. A pattern outside 0 to 4 leaves all four bits 0.
     */
    public final void loadPattern() {
        bits = new byte[4];

        switch (pattern) {
        case 0:
            bits[0] = 0;
            bits[1] = 1;
            bits[2] = 0;
            bits[3] = 1;
            return;
        case 1:
            bits[0] = 1;
            bits[1] = 1;
            bits[2] = 0;
            bits[3] = 0;
            return;
        case 2:
            bits[0] = 1;
            bits[1] = 1;
            bits[2] = 1;
            bits[3] = 0;
            return;

        case 3:
            bits[0] = 1;
            bits[1] = 1;
            bits[2] = 1;
            bits[3] = 1;
            return;

        case 4:
            bits[0] = 1;
            bits[1] = 0;
            bits[2] = 0;
            bits[3] = 0;
            return;
        }
    }

    /**
     * Moves each bit one index up, with bit 3 wrapping to index 0. Four calls restore both the
     * original order and offset.
     */
    public final void rotate() {
        offset++;
        if (offset >= 4) {
            offset -= 4;
        }

        byte tmp = bits[3];
        bits[3] = bits[2];
        bits[2] = bits[1];
        bits[1] = bits[0];
        bits[0] = tmp;
    }    
}
