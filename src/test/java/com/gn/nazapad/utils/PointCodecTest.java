/*
 * Checks PointCodec's two formats for strokes of app PointEntity points. One is the compact byte
 * form of encodePoints and decodePoints; the other is serializeCompressed with
 * deserializeCompressed. The helpers point, twoStrokes and assertSameStrokes are shared with the
 * other test classes in this package. twoStrokes gives a fixed black stroke of three points and a
 * red one of two, and assertSameStrokes compares strokes field by field.
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointCodecTest {

    /**
     * The resource id is turned into a colour value through ResourceUtils, the form the points
     * store. intype is always 1.
     */
    static PointEntity point(int x, int y, int state, int colorRes, int penwidth) {
        PointEntity p = new PointEntity();
        p.setX(x);
        p.setY(y);
        p.setState(state);
        p.setColor(ResourceUtils.getColor(colorRes));
        p.setPenwidth(penwidth);
        p.setIntype(1);
        return p;
    }

    /**
     * Five points in two strokes, which gives 2 * 3 + 5 * 6 = 36 encoded bytes in the first test.
     */
    public static List<List<PointEntity>> twoStrokes() {
        return Arrays.asList(
                Arrays.asList(point(600, 20, 1, R.color.pen_color_black, 1), point(610, 25, 2, R.color.pen_color_black, 1),
                        point(620, 30, 3, R.color.pen_color_black, 1)),
                Arrays.asList(point(2400, 1500, 1, R.color.pen_color_red, 60), point(2410, 1510, 3, R.color.pen_color_red, 60)));
    }

    /**
     * Compares the stroke count, each stroke's length, then x, y, state, colour, pen width and
     * intype of every point in order. Other fields of the points are not compared.
     */
    public static void assertSameStrokes(List<List<PointEntity>> expected, List<List<PointEntity>> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).size(), actual.get(i).size());
            for (int j = 0; j < expected.get(i).size(); j++) {
                PointEntity e = expected.get(i).get(j), a = actual.get(i).get(j);
                assertArrayEquals(new int[]{e.getX(), e.getY(), e.getState(), e.getColor(), e.getPenwidth(), e.getIntype()},
                        new int[]{a.getX(), a.getY(), a.getState(), a.getColor(), a.getPenwidth(), a.getIntype()});
            }
        }
    }

    @Test
    public void encodedStrokesDecodeToTheSamePointsInOrder() {
        byte[] bytes = PointCodec.encodePoints(twoStrokes());
        // a marker of three bytes a stroke, six bytes a point; x = 600 is 0x02 0x58
        assertEquals(2 * 3 + 5 * 6, bytes.length);
        assertArrayEquals(new byte[]{(byte) 0xa1, (byte) 0xa2, (byte) 0xa3, 0x02, 0x58}, Arrays.copyOf(bytes, 5));
        assertSameStrokes(twoStrokes(), PointCodec.decodePoints(bytes));

        // y = 2586 is 0x0a 0x1a and state 2 with colour code 10 is 0x2a: the point's hex "0a1a2a" holds the marker
        List<List<PointEntity>> marked = Arrays.asList(Arrays.asList(point(600, 2586, 2, R.color.pen_color_young, 6), point(610, 25, 3, R.color.pen_color_black, 1)));
        // Decoding must not take the marker bytes inside that point as the start of a new stroke.
        // Otherwise the stroke would split and the counts would differ.
        assertSameStrokes(marked, PointCodec.decodePoints(PointCodec.encodePoints(marked)));
    }

    @Test
    public void aStrokeWhoseLengthIsNotWholePointsDecodesEmpty() {
        byte[] good = PointCodec.encodePoints(twoStrokes().subList(0, 1));
        // One stroke is 3 + 3 * 6 = 21 bytes. Cut to 20, it no longer splits into whole points.
        byte[] cut = Arrays.copyOf(good, good.length - 1);
        List<List<PointEntity>> decoded = PointCodec.decodePoints(cut);
        assertEquals(1, decoded.size());
        // The stroke is still reported, but with no points rather than with partial ones.
        assertTrue(decoded.get(0).isEmpty());
    }

    @Test
    public void compressedSerialisationRoundTripsAndRefusesOtherClasses() throws Exception {
        List<List<PointEntity>> strokes = new ArrayList<List<PointEntity>>();
        for (List<PointEntity> stroke : twoStrokes()) {
            strokes.add(new ArrayList<PointEntity>(stroke));
        }
        assertSameStrokes(strokes, PointCodec.deserializeCompressed(PointCodec.serializeCompressed(strokes)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A valid gzip object stream holding a Date, so only the class filter can refuse it.
        ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
        out.writeObject(new ArrayList<Object>(Arrays.asList(new Date())));
        out.close();
        assertNull(PointCodec.deserializeCompressed(bytes.toByteArray()));
        // Three bytes that are not gzip also give null rather than throwing.
        assertNull(PointCodec.deserializeCompressed(new byte[]{1, 2, 3}));
    }
}
