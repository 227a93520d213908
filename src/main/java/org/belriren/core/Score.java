/*
 * Gathers the integer ids used to address the native score engine, a set of numbered print and
 * display options, and a plain holder for details of a score. The ID_ constants travel through
 * CBelriRenView's SendMessage, SetInteger and SetTEString. The P_ option numbers are listed out of
 * order and skip several values, such as 6 and 11. Each of the fifteen holder fields has one
 * getter and one setter. The setters only store what they receive, with no checks and no call into
 * the native layer.
 */
package org.belriren.core;

//----- Score interface
public class Score {

    /**
     * Ids passed to the native layer through CBelriRenView's SendMessage, SetInteger and
     * SetTEString. ID_OPEN (101) is the id SetTEString treats specially, redrawing and notifying
     * the listener. ID_SETTMPDIR is sent when the GL surface is created. ID_EDIT_MODULES and
     * ID_INSTRUMENTNAME share the value 1010, so a Java switch over these constants cannot list
     * both as case labels. The list is not sorted, so check every existing value before adding a
     * new id to avoid another clash.
     */
    public static final int
            ID_NEW = 100 , ID_OPEN = 101,ID_REVERT = 102,
            ID_SAVE = 103,ID_EXPORT_MIDI = 107, ID_APERCU = 109,
            ID_PRINT = 105,ID_EXPORT_TXT = 113,ID_EXPORT_ABC = 117,
            ID_IMPORT_TUNE = 116,ID_EXPORT_XML = 121,ID_GETPDF = 123,
            ID_QUIT = 110,ID_MOBILECREATED = 530, ID_INSERT_MODULE = 133,
            ID_DELETE_MODULE = 134,ID_SCREENMODE = 200,ID_TRANSPOSE = 702,
            ID_PLAY = 400,ID_STOP = 420,ID_PAUSE = 410,
            ID_REWIND = 430,ID_SPEED = 440,ID_GET_ZIPCONTENTS = 1401,
            ID_GET_TEFTITLE = 461,ID_GET_TEFNAME = 460,ID_GUIDES = 455,
            ID_GET_TEXTS = 1402,ID_GET_ABCCONTENTS = 1400,ID_USERNAME = 499,
            ID_KEYSIGN = 503,ID_TIMESIGN = 501,
            ID_DELETE_MESURES = 510,ID_INSERT_MESURES = 511,ID_COMPLETE = 421,
            ID_METROBEATS = 1006,ID_GRACENOTE = 742,ID_EDIT_TRANSPOSE = 716,
            ID_EDIT_DIAGRAM_BASE = 235,ID_EDIT_DIAGRAM_NAME = 236,
            ID_EDIT_DIAGRAM = 228,ID_EDIT_GUESS_NAME = 237,ID_DEST_MEASURE = 225,
            ID_EDIT_TEMPO = 220,ID_EDIT_TEXT = 221,ID_EDIT_FINGERINGS = 222,
            ID_EDIT_REPEATS = 223,ID_EDIT_NB_STRINGS = 227,ID_EDIT_MODULES = 1010,
            ID_INSTRUMENTS = 1008,ID_TABSTEMS = 1002,ID_GETCONTEXT = 490,
            ID_SYSTEMS = 1003,ID_INSTRUMENTNAME = 1010,ID_PRINTOPTIONS = 950,
            ID_PASSWORD = 498,ID_TEFPADPRO = 496,

            ID_INSTRUMENTVOLUME = 1026,

            ID_INSTRUMENTOUTPUT = 1042,
            ID_SETINSTRUMENT2 = 1009,ID_INSTRUMENTPATCHNAME = 1058,
            ID_INSTRUMENT = 130,
            ID_INSTRUMENTMIDI = 1074,ID_SCORE = 132,

            ID_EDIT_COMMAND = 0x1000,
            // Miscellaneous
            ID_TEMPO = 1004,ID_METRONOME = 1005,
            ID_PLAYEDMEASURE = 1007,
            // View
            ID_SCALEVIEW = 1001,

            ID_DEBMEASURE = 1000,
            ID_PLAYEDPOSITION = 994,ID_MEASURES = 999,
            ID_ONDBLCLICK = 987,ID_PAGEFORMAT = 989,ID_NPAGES = 990,
            ID_CURPAGE = 991,ID_SELECTMEASURE = 992,
            ID_CURRENT_POSITION = 993,ID_GETLINESIZE =997,ID_ONCLICK = 995,ID_ONMOVE = 996,
            ID_XDEB = 988,ID_YDEB = 998,

            // Other
            ID_SETFGCOLOR = 1103,ID_SETBGCOLOR = 1102,
            ID_SETTMPDIR = 1100,ID_SETTEF265TTF = 1101,ID_TABLANOTE = 1099,
            ID_SETSCALEFACTOR = 1390,

            ID_PREFERREDTUNING = 1096,
            ID_SETNOTENAMES = 1097,
            ID_GETNOTENAME = 1104,
            ID_SETLANGUAGE = 1098,
            ID_GETMIDINAME = 1200,
            ID_GET_TUNING_NAME = 1328,
            ID_SELECTED_MEASURES = 2030,
            ID_TRIPLET_FEEL = 2031,
            ID_DRUM_TAB = 2032,
            ID_MEASURE_FLAGS = 2033,
            ID_GET_TABNUMBER = 2034,
            ID_RESETDEFAULT = 1380,
            ID_GET_ERROR_STRING = 1420,
            ID_GETINFO = 1090,
            ID_CAPO = 2016,
            ID_CAPO_5TH = 2017,
            ID_MODULE_FLAGS = 2018,
            ID_MODULE_CLEF = 2019,
            ID_MODULE_MIDDLEC = 2020,
            ID_MODULE_CONVERT = 2021,
            ID_STRING_NOTE = 2000,

            ID_ATTRIBUTES_GETFLAGS = 760,
            ID_ATTRIBUTES_GET = 761,
            ID_ATTRIBUTES_SETFLAGS = 762,
            ID_ATTRIBUTES_SET = 763;

    public String getNotice() {
        return notice;
    }

    /**
     * Overwrites any earlier notice with the given reference, null included.
     */
    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * The four text fields start as null and hold only what the setters put in; nothing in this
     * class fills them from the native layer.
     */
    private String notice;
    private String title;
    private String author;
    private String comments;
    /**
     * The integer fields start at 0 and accept any int, negative ones included, since no setter
     * checks a range.
     */
    private int tempo;
    private int instrumentsCount;
    private int currentInstrument;
    private int chorus;
    private int reverb;
    private int picking;
    /**
     * curMeasure, curPos, curCorde and curRow are set independently, so nothing here keeps them
     * consistent with each other or with pos.
     */
    private int curMeasure, curPos, curCorde, curRow;
    /**
     * pos is separate from curPos; this class never links the two.
     */
    private int pos;


    /**
     * currentInstrument is not checked against instrumentsCount, so it can hold any index,
     * including one at or past the count.
     */
    public int getCurrentInstrument() {
        return currentInstrument;
    }

    /**
     * Records the value only; it does not switch the instrument in the native engine.
     */
    public void setCurrentInstrument(int currentInstrument) {
        this.currentInstrument = currentInstrument;
    }

    public int getInstrumentsCount() {
        return instrumentsCount;
    }

    /**
     * Changing the count leaves currentInstrument alone, so a stored index can end up above a
     * smaller new count.
     */
    public void setInstrumentsCount(int instrumentsCount) {
        this.instrumentsCount = instrumentsCount;
    }

    public int getChorus() {
        return chorus;
    }

    public void setChorus(int chorus) {
        this.chorus = chorus;
    }

    public int getReverb() {
        return reverb;
    }

    public void setReverb(int reverb) {
        this.reverb = reverb;
    }

    public int getTempo() {
        return tempo;
    }

    /**
     * Unlike a SetInteger call on the view, this changes nothing outside the object and triggers
     * no redraw.
     */
    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public int getPicking() {
        return picking;
    }

    public void setPicking(int picking) {
        this.picking = picking;
    }

    public int getCurMeasure() {
        return curMeasure;
    }

    public void setCurMeasure(int curMeasure) {
        this.curMeasure = curMeasure;
    }

    public int getCurPos() {
        return curPos;
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
    }

    public int getCurCorde() {
        return curCorde;
    }

    public void setCurCorde(int curCorde) {
        this.curCorde = curCorde;
    }

    public int getCurRow() {
        return curRow;
    }

    public void setCurRow(int curRow) {
        this.curRow = curRow;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    // Options
    public static final int	P_SLURS = 0,P_VSTAV = 1,P_ITVH = 2,P_FIXEDWIDTH = 3,P_CHARSPACING = 4,P_GRIL = 5,P_NUMBER = 7,
            P_TUNE = 8,P_INDENT = 9,P_STAV = 10,P_MTOP = 12,P_MBOT = 13,P_MRIG = 14,P_MLEF = 15,P_TETE = 16,P_TETE2 = 17,P_FIRST = 19,P_REFRESH = 20,
            P_DIATO = 21,P_ORDER = 22,P_PAGENUMBER = 23,P_NOTI = 18,P_VLINE = 26,P_ORIENTATION = 29,P_PROPORTIONAL = 31,P_ADJUSTPAGES = 32,
            P_CONNECTLINES = 33,P_PRINTSCALE = 34;
}
