/*
 * Covers every entry of the encoder's colour and pen-width tables, and the reading of older
 * serialized point lists. The first test builds one stroke with a point for each table entry, then
 * checks that encodePoints followed by decodePoints gives the same points back. The second test
 * writes greenDAO PointEntity lists with plain Java serialization and reads them with
 * readLegacyPoints. That reader must return null for foreign classes and for compressed data.
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What PointCodecTest leaves: every colour and pen width of the tables, negative coordinates, readLegacyPoints. */
@RunWith(RobolectricTestRunner.class)
public class PointCodecTablesAndLegacyTest {

    /**
     * Same length and order as WIDTHS, eleven entries each, so point i pairs COLOURS[i] with
     * WIDTHS[i].
     */
    private static final int[] COLOURS = {R.color.pen_color_black, R.color.pen_color_blue, R.color.pen_color_grass,
            R.color.pen_color_green, R.color.pen_color_gray, R.color.pen_color_orange, R.color.pen_color_red,
            R.color.pen_color_lightred, R.color.pen_color_yellow, R.color.pen_color_young, R.color.pen_color_eraser};
    private static final int[] WIDTHS = {1, 4, 6, 8, 10, 12, 20, 30, 40, 50, 60};

    @Test
    public void everyColourAndPenWidthAndSignedCoordinatesSurviveEncoding() {
        List<PointEntity> stroke = new ArrayList<PointEntity>();
        for (int i = 0; i < COLOURS.length; i++) {
            // x runs from -5 down to -15 to cover negative coordinates. y starts at 32767, the
            // largest value two signed bytes hold, and state cycles through 0, 1 and 2.
            stroke.add(PointCodecTest.point(-5 - i, 32767 - i, i % 3, COLOURS[i], WIDTHS[i]));
        }
        List<List<PointEntity>> strokes = Arrays.asList(stroke);
        PointCodecTest.assertSameStrokes(strokes, PointCodec.decodePoints(PointCodec.encodePoints(strokes)));
    }

    @Test
    public void legacyPointListsAreReadUncompressedThroughTheClassFilter() throws Exception {
        List<List<com.gn.nazapad.greendao.entity.PointEntity>> pages = new ArrayList<>();
        pages.add(new ArrayList<>(Arrays.asList(
                new com.gn.nazapad.greendao.entity.PointEntity(7L, "1700000000000", 600, 20, 1, -16777216, 4, 1),
                new com.gn.nazapad.greendao.entity.PointEntity(null, "1700000000000", 610, 25, 2, -16777216, 4, 1))));
        List<List<com.gn.nazapad.greendao.entity.PointEntity>> read = PointCodec.readLegacyPoints(serialize(pages));
        assertEquals(1, read.size());
        com.gn.nazapad.greendao.entity.PointEntity p = read.get(0).get(1);
        assertEquals(Arrays.asList(610, 25, 2, -16777216, 4, 1, "1700000000000"),
                Arrays.<Object>asList(p.getX(), p.getY(), p.getState(), p.getColor(), p.getPenwidth(), p.getIntype(), p.getTime()));
        // The id written by serialization survives the read.
        assertEquals(Long.valueOf(7), read.get(0).get(0).getId());

        // A list holding a Date fails the class filter and yields null rather than an exception.
        assertNull(PointCodec.readLegacyPoints(serialize(new ArrayList<Object>(Arrays.asList(new java.util.Date())))));
        // serializeCompressed output is not a plain object stream, so the legacy reader returns
        // null for it too.
        assertNull(PointCodec.readLegacyPoints(PointCodec.serializeCompressed(PointCodecTest.twoStrokes())));
    }

    /**
     * Plain ObjectOutputStream with no compression, the form readLegacyPoints reads.
     */
    private static byte[] serialize(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return bytes.toByteArray();
    }
}
