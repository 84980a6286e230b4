/*
 * Converts strokes, which are lists of point lists, to and from bytes in two formats.
 * serializeCompressed and deserializeCompressed use Java serialization wrapped in GZIP.
 * readLegacyPoints reads uncompressed serialized data of the greendao entity type. Every reader
 * goes through newPointInputStream, which limits the classes a stream may name. encodePoints and
 * decodePoints use a compact form: each stroke starts with the bytes a1 a2 a3 and holds six bytes
 * per point, packed with the code tables in ScreenScale, and decodePoint reads one point. Failures
 * in the serialization paths are printed and produce a null result.
 */
package com.gn.nazapad.utils;

import com.gn.nazapad.entity.PointEntity;
import com.google.common.primitives.Bytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PointCodec {

    public PointCodec() {

    }

    /**
     * Class names the point readers accept besides the two entity packages. Number is listed
     * because it is the superclass of the boxed types, and its descriptor is resolved along with
     * theirs. Names starting with '[' are primitive array types such as int[].
     */
    private static final Set<String> POINT_DATA_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.ArrayList", "java.util.LinkedList", "java.lang.Number", "java.lang.Integer",
            "java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.Short", "java.lang.Byte",
            "java.lang.Boolean", "java.lang.Character", "java.lang.String",
            "[I", "[B", "[F", "[J", "[D", "[S", "[Z", "[C"));

    private static boolean isPointDataClass(String name) {
        return POINT_DATA_CLASSES.contains(name)
                || name.startsWith("com.gn.nazapad.entity.")
                || name.startsWith("com.gn.nazapad.greendao.entity.");
    }

    private static ObjectInputStream newPointInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Any class outside the list stops the read with InvalidClassException. The
                // calling methods catch it and return null.
                if (!isPointDataClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in point data");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Proxy classes are never accepted, whatever interfaces they name.
                throw new InvalidClassException("unexpected proxy class in point data");
            }
        };
    }

    /**
     * 解压缩数据
     * @param data
     * @return
     */
    public static List<List<PointEntity>> deserializeCompressed(byte[] data) {
        ObjectInputStream objectInputStream = null;
        ByteArrayInputStream arrayInputStream = null;
        GZIPInputStream gzipInputStream = null;
        List<List<PointEntity>> datas = null;
        try {
            arrayInputStream = new ByteArrayInputStream(data);
            gzipInputStream = new GZIPInputStream(arrayInputStream);
            // Bytes are gunzipped before object decoding, mirroring the order used in
            // serializeCompressed. The cast checks only that the object is a List; element types
            // are not checked here.
            objectInputStream = newPointInputStream(gzipInputStream);
            datas = (List<List<PointEntity>>)objectInputStream.readObject();
            arrayInputStream.close();
            gzipInputStream.close();
            objectInputStream.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return datas;
    }

    /**
     * 压缩数据
     * @param datas
     * @return
     */
    public static byte[] serializeCompressed(List<List<PointEntity>> datas) {
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream arrayOutputStream = null;
        GZIPOutputStream zipOutputStream = null;
        byte[] bytes=null;
        try {
            arrayOutputStream = new ByteArrayOutputStream();
            zipOutputStream = new GZIPOutputStream(arrayOutputStream);
            objectOutputStream = new ObjectOutputStream(zipOutputStream);
            objectOutputStream.writeObject(datas);
            objectOutputStream.flush();
            // Closing the object stream also closes the GZIP stream beneath it, which writes the
            // GZIP trailer. toByteArray is taken after that, so the bytes form a complete GZIP
            // stream. The method returns null if writing fails.
            objectOutputStream.close();
            zipOutputStream.close();
            bytes = arrayOutputStream.toByteArray();
            arrayOutputStream.close();
        } catch (IOException e) {
            System.out.println(e);
        }
        return bytes;
    }



	  /**
     * 对点进行编码
     * @param ps
     * @return
     */
    public static byte[] encodePoints(List<List<PointEntity>> ps) {

        //将点对象进行编码
        ArrayList<Byte> list = new ArrayList<Byte>();

        // Each stroke adds the three-byte marker, even an empty stroke. Only the low 16 bits of x
        // and y and the low 4 bits of state are kept. intype must stay below 16, or it spills into
        // the width nibble.
        for(int i=0;i<ps.size();i++){

            List<PointEntity> item=ps.get(i);
            list.add((byte) 0xa1);
            list.add((byte) 0xa2);
            list.add((byte) 0xa3);

            for(int j=0;j<item.size();j++){
                PointEntity p=item.get(j);
                list.add((byte) ((p.getX()>> 8) & 0xFF));
                list.add((byte) (p.getX()& 0xFF));
                list.add((byte) ((p.getY()>> 8) & 0xFF));
                list.add((byte) (p.getY()& 0xFF));

                int state=(p.getState() << 4) & 0xFF;

                // The point's colour and pen width must be keys of COLOR_TO_CODE and
                // PENWIDTH_TO_CODE. A missing key gives null, and unboxing it throws
                // NullPointerException.
                int colorCode=ScreenScale.COLOR_TO_CODE.get(p.getColor()) & 0xFF;

                // Example: x=300, y=200, state 1, colour code 2, width code 3 and intype 1 give
                // the bytes 01 2C 00 C8 12 31.
                list.add((byte)(state|colorCode));

                int penWidthCode=ScreenScale.PENWIDTH_TO_CODE.get(p.getPenwidth()) << 4 & 0xFF;

                list.add((byte)(penWidthCode|(p.getIntype()& 0xFF)));

            }
        }

        return Bytes.toArray(list);
    }



    /**
     * 解码
     */
    public static List<List<PointEntity>> decodePoints(byte[] data) {

        long begintime = System.currentTimeMillis();

        String s = HexUtils.encodeHex(data);

        // The split works on hex text, so the marker is matched as the lowercase string a1a2a3,
        // and limit -1 keeps empty pieces. For encodePoints output, the piece before the first
        // marker is empty and is skipped below. Example: a1a2a3 followed by 012c00c81231 splits
        // into an empty piece and one 12-digit piece, which decodes to one point.
        String[] stringPoints = s.split("a1a2a3", -1); //分割出符合条件的点数据


        List<List<PointEntity>> points = new ArrayList<List<PointEntity>>();
        int pointsLen = 6; //单点数据长度
        for(int i = 0;i < stringPoints.length;i++){
            List<PointEntity> point = new ArrayList<PointEntity>();
            String spoint = stringPoints[i];
            // The marker's hex can also turn up inside a stroke's points (e.g. y = 0x0a1a with
            // state/colour 0x2a); a piece that is no whole number of points is joined with the next.
            while (spoint.length() % (pointsLen * 2) != 0 && i + 1 < stringPoints.length) {
                // Putting the marker back restores exactly the bytes the split took apart.
                spoint += "a1a2a3" + stringPoints[++i];
            }
            if(! "".equals(spoint) && !  spoint.equals(null)){
                byte[] byteofpoint = HexUtils.decodeHex(spoint);
                // A piece that is still not a multiple of six bytes, such as a cut-off last
                // stroke, is added as an empty stroke instead of being dropped.
                if(byteofpoint.length % pointsLen != 0) { //点数据对几何长度进行分组时发现剩余的字节数不为6，则数据错误

                } else {
                    for(int j=0;j<byteofpoint.length/pointsLen;j++){
                        byte[] bpoint = new byte[pointsLen];
                        System.arraycopy(byteofpoint,j*pointsLen,bpoint,0,pointsLen);
                        point.add(decodePoint(bpoint));
                    }
                }
                points.add(point);
            }
        }

         long c=System.currentTimeMillis()-begintime;
        // Prints the elapsed milliseconds to standard output with no newline.
        System.out.print("用时长为"+c);


        return points;
    }

    /**
     * 解码
     */
    public static PointEntity decodePoint(byte[] data) {
        /*
         * x --> 2 bytes
         * y --> 2 bytes
         * state (高4位) + color code (低4位) --> 1 byte
         * pen width code (高4位) + intype (低4位) --> 1 byte
         */
        PointEntity p=new PointEntity();
        // The shift sign-extends data[0], so x and y come back as signed 16-bit values. The bytes
        // FF 38 give -200, which is what encodePoints writes for -200.
        p.setX((data[0] << 8) | (data[1] & 0xFF) );
        p.setY((data[2] << 8) | (data[3] & 0xFF));
        p.setState((data[4] >> 4) & 0x0F);
        int colorCode=data[4] & 0x0F;
        // The tables hold only colour codes 1 to 11 and width codes 1 to 12. Any other nibble,
        // including 0, makes get return null, and unboxing throws NullPointerException, which
        // stops the whole decodePoints call.
        int color=ScreenScale.CODE_TO_COLOR.get(colorCode);
        p.setColor(color);
        int penWidthCode=(data[5] >> 4) & 0x0F;
        int intype=data[5] & 0x0F;
        p.setIntype(intype);
        int penwidth=ScreenScale.CODE_TO_PENWIDTH.get(penWidthCode);
            p.setPenwidth(penwidth);
        return p;
    }


    /**
     * Reads an uncompressed serialized stream of greendao entity strokes through the same class
     * filter, and returns null on any failure.
     */
    public static  List<List<com.gn.nazapad.greendao.entity.PointEntity>> readLegacyPoints(byte[] data){
        List<List<com.gn.nazapad.greendao.entity.PointEntity>> ret = null;

        ObjectInputStream ois = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            ois = newPointInputStream(bais);
            ret = (List<List<com.gn.nazapad.greendao.entity.PointEntity>>) ois.readObject();
            ois.close();
            bais.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
}
