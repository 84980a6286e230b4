/*
 * Turns a country listing grouped by initial letter into one flat list of NationalityBean objects,
 * each tagged with its letter. CountryBean has twenty-six list fields, one per letter A to Z. Each
 * list holds entries of a nested class of the same shape, with isNewRecord, language and
 * mobilePrefix. CountryListFormat walks the letters in alphabetical order and copies each entry
 * into a NationalityBean by a Gson JSON round trip. It stamps each copy with the letter and
 * appends it to one static list, which every call clears and then returns.
 */
package com.gn.nazapad.account.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CountryBean implements Serializable {

    /**
     * One list shared by every call to CountryListFormat and by all CountryBean instances. Each
     * call clears it and returns this same object, so a list a caller kept from an earlier call is
     * emptied and refilled by the next call. Because it is static, Java serialization of a
     * CountryBean leaves it out.
     */
    static List<NationalityBean> nationalityBeanList = new ArrayList<>();

    // Field names are the JSON keys, one list per initial letter.
    private List<A> A;
    private List<B> B;
    private List<C> C;
    private List<D> D;
    private List<E> E;
    private List<F> F;
    private List<G> G;
    private List<H> H;
    private List<I> I;
    private List<J> J;
    private List<K> K;
    private List<L> L;
    private List<M> M;
    private List<N> N;
    private List<O> O;
    private List<P> P;
    private List<Q> Q;
    private List<R> R;
    private List<S> S;
    private List<T> T;
    private List<U> U;
    private List<V> V;
    private List<W> W;
    private List<X> X;
    private List<Y> Y;
    private List<Z> Z;
    private String strLetter;

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this bean.
     * The field stays null until something assigns it, and CountryListFormat treats that null as a
     * letter with no entries.
     */
    public List<A> getA() {
        return A;
    }
    /**
     * Keeps the caller's list reference as it is, so later edits the caller makes to that list
     * change what getA and CountryListFormat see.
     */
    public void setA(List<A> list) {
        this.A = list;
    }


    /**
     * Like every letter accessor pair below, this one only reads and writes its field. The getters
     * are how CountryListFormat collects each letter's entries.
     */
    public List<B> getB() {
        return B;
    }
    public void setB(List<B> list) {
        this.B = list;
    }

    public List<C> getC() {
        return C;
    }
    public void setC(List<C> list) {
        this.C = list;
    }


    public List<D> getD() {
        return D;
    }
    public void setD(List<D> list) {
        this.D = list;
    }

    public List<E> getE() {
        return E;
    }

    public void setE(List<E> list) {
        this.E = list;
    }

    public List<F> getF() {
        return F;
    }

    public void setF(List<F> list) {
        this.F = list;
    }

    public List<G> getG() {
        return G;
    }

    public void setG(List<G> list) {
        this.G = list;
    }

    public List<H> getH() {
        return H;
    }

    public void setH(List<H> list) {
        this.H = list;
    }

    public List<I> getI() {
        return I;
    }

    public void setI(List<I> list) {
        this.I = list;
    }

    public List<J> getJ() {
        return J;
    }

    public void setJ(List<J> list) {
        this.J = list;
    }

    public List<K> getK() {
        return K;
    }

    public void setK(List<K> list) {
        this.K = list;
    }

    public List<L> getL() {
        return L;
    }

    public void setL(List<L> list) {
        this.L = list;
    }

    public List<M> getM() {
        return M;
    }

    public void setM(List<M> list) {
        this.M = list;
    }

    public List<N> getN() {
        return N;
    }

    public void setN(List<N> list) {
        this.N = list;
    }

    public List<O> getO() {
        return O;
    }

    public void setO(List<O> list) {
        this.O = list;
    }

    public List<P> getP() {
        return P;
    }

    public void setP(List<P> list) {
        this.P = list;
    }

    public List<Q> getQ() {
        return Q;
    }

    public void setQ(List<Q> list) {
        this.Q = list;
    }

    public List<R> getR() {
        return R;
    }

    public void setR(List<R> list) {
        this.R = list;
    }

    public List<S> getS() {
        return S;
    }

    public void setS(List<S> list) {
        this.S = list;
    }

    public List<T> getT() {
        return T;
    }

    public void setT(List<T> list) {
        this.T = list;
    }

    public List<U> getU() {
        return U;
    }

    public void setU(List<U> list) {
        this.U = list;
    }

    public List<V> getV() {
        return V;
    }

    public void setV(List<V> list) {
        this.V = list;
    }

    public List<W> getW() {
        return W;
    }

    public void setW(List<W> list) {
        this.W = list;
    }

    public List<X> getX() {
        return X;
    }

    public void setX(List<X> list) {
        this.X = list;
    }

    public List<Y> getY() {
        return Y;
    }

    public void setY(List<Y> list) {
        this.Y = list;
    }

    public List<Z> getZ() {
        return Z;
    }

    public void setZ(List<Z> list) {
        this.Z = list;
    }


    /**
     * Flattens the bean's twenty-six letter lists into one list in A to Z order, keeping each
     * letter's entries in their list order. For example, if A holds two entries, B is null and C
     * holds one entry, the result has three NationalityBean objects: two tagged A, then one tagged
     * C. A null countryBean throws a NullPointerException at the first getter call. The returned
     * object is the shared static list, not a new one.
     */
    public static List<NationalityBean> CountryListFormat(CountryBean countryBean){

        // Clearing first keeps entries from an earlier call out of the result; without it, every
        // call would append another copy of all countries to the shared list. Because the returned
        // list is this same object, a second call also changes any list returned before.
        nationalityBeanList.clear();

        // Each letter's list is read once into a local, so the loops below work on the list
        // objects the bean holds at this moment.
        List<A> countryEntryAS = countryBean.getA();
        List<B> countryEntryBS = countryBean.getB();
        List<C> countryEntryCS = countryBean.getC();
        List<D> countryEntryDS = countryBean.getD();
        List<E> countryEntryES = countryBean.getE();
        List<F> countryEntryFS = countryBean.getF();
        List<G> countryEntryGS = countryBean.getG();
        List<H> countryEntryHS = countryBean.getH();
        List<I> countryEntryIS = countryBean.getI();
        List<J> countryEntryJS = countryBean.getJ();
        List<K> countryEntryKS = countryBean.getK();
        List<L> countryEntryLS = countryBean.getL();
        List<M> countryEntryMS = countryBean.getM();
        List<N> countryEntryNS = countryBean.getN();
        List<O> countryEntryOS = countryBean.getO();
        List<P> countryEntryPS = countryBean.getP();
        List<Q> countryEntryQS = countryBean.getQ();
        List<R> countryEntryRS = countryBean.getR();
        List<S> countryEntrySS = countryBean.getS();
        List<T> countryEntryTS = countryBean.getT();
        List<U> countryEntryUS = countryBean.getU();
        List<V> countryEntryVS = countryBean.getV();
        List<W> countryEntryWS = countryBean.getW();
        List<X> countryEntryXS = countryBean.getX();
        List<Y> countryEntryYS = countryBean.getY();
        List<Z> countryEntryZS = countryBean.getZ();

        // A letter whose list is null or empty adds nothing. The null check is what stops a
        // missing letter from throwing inside the for-each loop.
        if (countryEntryAS != null && countryEntryAS.size() > 0){
            for (A mstEntry: countryEntryAS){
                // Converts an entry by writing it to JSON and reading that JSON back as a
                // NationalityBean, so values carry over by matching JSON field names. isNewRecord,
                // language and mobilePrefix reach any NationalityBean fields with those names,
                // names NationalityBean lacks are dropped, and its other fields keep their
                // defaults. A null element serializes to the JSON null, fromJson then returns
                // null, and the next line throws a NullPointerException. Each entry creates two
                // new Gson objects.
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                // The letter comes from the list the entry sat in, not from any value in the
                // entry, so an entry filed under a given key always carries that key's letter.
                nationalityBean.setSortLetter("A");
                // Appending in loop order produces the A to Z grouping; nothing sorts the list
                // afterwards, so the result order rests entirely on the order of these blocks.
                nationalityBeanList.add(nationalityBean);
            }
        }

        // Same steps as the A block: skip when null or empty, convert each entry by the JSON round
        // trip, tag it B, and append it after all A entries.
        if (countryEntryBS != null && countryEntryBS.size() > 0){
            for (B mstEntry: countryEntryBS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("B");
                nationalityBeanList.add(nationalityBean);
            }
        }

        // Every block from here to Z repeats this shape with its own letter. Moving or dropping a
        // block changes where that letter's entries land in the result, or whether they appear at
        // all.
        if (countryEntryCS != null && countryEntryCS.size() > 0){
            for (C mstEntry: countryEntryCS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("C");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryDS != null && countryEntryDS.size() > 0){
            for (D mstEntry: countryEntryDS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("D");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryES != null && countryEntryES.size() > 0){
            for (E mstEntry: countryEntryES){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("E");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryFS != null && countryEntryFS.size() > 0){
            for (F mstEntry: countryEntryFS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("F");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryGS != null && countryEntryGS.size() > 0){
            for (G mstEntry: countryEntryGS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("G");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryHS != null && countryEntryHS.size() > 0){
            for (H mstEntry: countryEntryHS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("H");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryIS != null && countryEntryIS.size() > 0){
            for (I mstEntry: countryEntryIS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("I");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryJS != null && countryEntryJS.size() > 0){
            for (J mstEntry: countryEntryJS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("J");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryKS != null && countryEntryKS.size() > 0){
            for (K mstEntry: countryEntryKS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("K");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryLS != null && countryEntryLS.size() > 0){
            for (L mstEntry: countryEntryLS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("L");
                nationalityBeanList.add(nationalityBean);
            }
        }

        // M entries come after everything from A to L. For example, with three A entries, two L
        // entries and nothing between, the first M entry ends up at index 5.
        if (countryEntryMS != null && countryEntryMS.size() > 0){
            for (M mstEntry: countryEntryMS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("M");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryNS != null && countryEntryNS.size() > 0){
            for (N mstEntry: countryEntryNS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("N");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryOS != null && countryEntryOS.size() > 0){
            for (O mstEntry: countryEntryOS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("O");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryPS != null && countryEntryPS.size() > 0){
            for (P mstEntry: countryEntryPS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("P");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryQS != null && countryEntryQS.size() > 0){
            for (Q mstEntry: countryEntryQS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("Q");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryRS != null && countryEntryRS.size() > 0){
            for (R mstEntry: countryEntryRS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("R");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntrySS != null && countryEntrySS.size() > 0){
            for (S mstEntry: countryEntrySS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("S");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryTS != null && countryEntryTS.size() > 0){
            for (T mstEntry: countryEntryTS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("T");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryUS != null && countryEntryUS.size() > 0){
            for (U mstEntry: countryEntryUS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("U");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryVS != null && countryEntryVS.size() > 0){
            for (V mstEntry: countryEntryVS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("V");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryWS != null && countryEntryWS.size() > 0){
            for (W mstEntry: countryEntryWS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("W");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryXS != null && countryEntryXS.size() > 0){
            for (X mstEntry: countryEntryXS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("X");
                nationalityBeanList.add(nationalityBean);
            }
        }

        if (countryEntryYS != null && countryEntryYS.size() > 0){
            for (Y mstEntry: countryEntryYS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("Y");
                nationalityBeanList.add(nationalityBean);
            }
        }

        // Z is the last block, so when present its entries always end the list.
        if (countryEntryZS != null && countryEntryZS.size() > 0){
            for (Z mstEntry: countryEntryZS){
                NationalityBean nationalityBean = new Gson().fromJson(new Gson().toJson(mstEntry),NationalityBean.class);
                nationalityBean.setSortLetter("Z");
                nationalityBeanList.add(nationalityBean);
            }
        }

        // Returns the shared static list itself. A caller that needs the contents after a later
        // call must copy them first, because the next call clears this list.
        return nationalityBeanList;
    }

    /**
     * One entry under the A key: a plain holder with three fields and their accessors. Each letter
     * class from B to Z has the same three fields. CountryListFormat never calls these getters; it
     * reaches the values through Gson's JSON round trip, which works on the fields.
     */
    public static class A implements Serializable {
        /**
         * Gson names this JSON key after the field, isNewRecord, not after the accessors. Being a
         * primitive boolean, it reads false when never set.
         */
        private boolean isNewRecord;
        private String language;

        /**
         * The accessors use the boolean bean style, isNewRecord and setNewRecord, while the field
         * keeps the is prefix. Renaming the field would change its JSON key but leave these method
         * names as they are.
         */
        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        /**
         * Plain string accessor; language stays null unless set, and a null value is left out of
         * the JSON that Gson writes in the round trip.
         */
        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        /**
         * The mobilePrefix field is declared below its accessors. Where a field sits in the class
         * has no effect on Java access or on how Gson matches it by name.
         */
        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the B list, field for field the same as A. CountryListFormat tags the
     * converted entries B.
     */
    public static class B implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the C list with the same three fields. Its converted entries follow every A
     * and B entry in the flat list.
     */
    public static class C implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the D list; its values reach NationalityBean only through the JSON copy,
     * never through these getters.
     */
    public static class D implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the E list. isNewRecord defaults to false and the two strings default to null
     * until set.
     */
    public static class E implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the F list, holding the same isNewRecord, language and mobilePrefix fields as
     * every other letter class.
     */
    public static class F implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the G list. Adding a field here carries it over only if NationalityBean has a
     * field with the same JSON name.
     */
    public static class G implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the H list; its converted entries are tagged H and placed after all G
     * entries.
     */
    public static class H implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    public static class I implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the J list with the same three fields. Null strings stay unset in the
     * resulting NationalityBean.
     */
    public static class J implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the K list; CountryListFormat tags its converted entries K after the J block.
     */
    public static class K implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the L list. Its accessors only store and return values and do no checking.
     */
    public static class L implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the M list, the same shape as A; its entries come after everything from A to
     * L.
     */
    public static class M implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the N list. Its values reach the output only through the JSON round trip in
     * CountryListFormat.
     */
    public static class N implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the O list with isNewRecord, language and mobilePrefix, all copied by
     * matching JSON name.
     */
    public static class O implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the P list; its converted entries are tagged P and follow the O entries.
     */
    public static class P implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the Q list. When the Q list is null or empty, no entry of this type reaches
     * the output.
     */
    public static class Q implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the R list, field for field the same as the other letter classes.
     */
    public static class R implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the S list; its converted entries are tagged S, after all R entries.
     */
    public static class S implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the T list with the same three fields; its converted entries are tagged T and
     * follow the S entries.
     */
    public class T implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the U list. Its isNewRecord reads false unless set, which Gson writes into
     * the JSON copy like any other value.
     */
    public static class U implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;

    }

    /**
     * Entry type for the V list; CountryListFormat tags its converted entries V.
     */
    public static class V implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the W list, a plain three-field holder like the others.
     */
    public static class W implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the X list. With a null or empty X list, nothing is added between the W and Y
     * entries.
     */
    public static class X implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the Y list; its converted entries come just before any Z entries.
     */
    public static class Y implements Serializable {
        private boolean isNewRecord;
        private String language;

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        private String mobilePrefix;
    }

    /**
     * Entry type for the Z list. Its accessors appear in a different order from the other classes,
     * which changes nothing, since Gson reads the fields and Java finds methods by name.
     */
    public static class Z implements Serializable {
        private boolean isNewRecord;
        private String language;

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getMobilePrefix() {
            return mobilePrefix;
        }

        public void setMobilePrefix(String mobilePrefix) {
            this.mobilePrefix = mobilePrefix;
        }

        /**
         * As in every letter class, mobilePrefix sits last and reaches NationalityBean only
         * through the JSON round trip.
         */
        private String mobilePrefix;
    }
}
