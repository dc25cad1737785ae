/*
 * Holds fixed integer data and no behaviour: dozens of public int arrays of large fixed numbers,
 * then a long run of small int constants from 0 to 73, small enough to serve as positions within
 * those arrays. Nothing in the code ties a given constant to a given array, so the pairing lives
 * entirely in the code that reads them. Every non-empty array lists its values in strictly
 * ascending order, so no array repeats a value, and the smaller values (around 16.8 million)
 * always come before the larger ones (around 2.13 billion). The same value often sits at different
 * positions in different arrays, so a position is only meaningful for the array it was taken from.
 * The only state is these static fields, and no call order is required.
 */
package app.ui.attrs;

/**
 * Declared abstract and holding only static members, so it is never instantiated with new and
 * callers reach everything through the class name. No constructor is declared, so the implicit one
 * stays available to subclasses.
 */
public abstract class AttrIds {

    /**
     * The final modifier fixes only the reference, not the contents: any caller can write an
     * element, for example styleablea[0] = 0, and every other reader of this shared array then
     * sees the change. This array has 29 entries, so valid positions run 0 to 28. The value
     * 2130969144 is at position 12 here but at 0 in styleableJ2 and 1 in styleableK2, so a
     * position found in one array cannot be reused in another.
     */
    public static final int[] styleablea = { 2130968668, 2130968675, 2130968676, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969077, 2130969106, 2130969107, 2130969144, 2130969298, 2130969306, 2130969314, 2130969315, 2130969319, 2130969341, 2130969366, 2130969514, 2130969699, 2130969824, 2130969859, 2130969860, 2130970047, 2130970051, 2130970260, 2130970274 };

    /**
     * A one-element array, so only position 0 is valid. Its single value also opens styleableG2,
     * styleableF3 and styleables6.
     */
    public static final int[] styleableb = { 16842931 };

    /**
     * Single value 16843071, which is also position 0 of styleableN0 and appears further along in
     * styleableB2, styleableC2, styleableE2, styleablef9 and styleableFa.
     */
    public static final int[] styleablec = { 16843071 };

    /**
     * Empty array: its length is 0, a loop over it runs no iterations, and reading any position,
     * even 0, throws ArrayIndexOutOfBoundsException. Each array initializer creates its own
     * object, so this array and styleablez are equal in content but are not the same reference.
     */
    public static final int[] styleabled = { };

    /**
     * Five of its six values also occur in styleablea, and only 2130968942 does not. Shared values
     * shift position: 2130969298 is at 3 here and at 13 in styleablea.
     */
    public static final int[] styleablee = { 2130968668, 2130968675, 2130968942, 2130969298, 2130970051, 2130970274 };

    public static final int[] styleablef = { 2130969179, 2130969348 };

    public static final int[] styleableg = { 16842994, 2130968764, 2130968767, 2130969500, 2130969501, 2130969695, 2130969967, 2130969987 };

    /**
     * Holds the same six values in the same order as styleableh8, but as a separate array object.
     * Comparing the two with == gives false while java.util.Arrays.equals gives true, and a write
     * into one leaves the other unchanged.
     */
    public static final int[] styleableh = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };

    /**
     * 16843161 is at position 1 here, at position 0 in styleablej, and is the only entry of
     * styleablei8.
     */
    public static final int[] styleablei = { 16842960, 16843161 };

    /**
     * Opens with 16843161, followed by three consecutive values, 16843849 to 16843851, at
     * positions 1 to 3.
     */
    public static final int[] styleablej = { 16843161, 16843849, 16843850, 16843851 };

    public static final int[] styleablek = { 16842964, 16843919, 16844096, 2130969144, 2130969180, 2130969489, 2130969490, 2130969491, 2130970036 };

    /**
     * Two adjacent pairs, 2130970027 and 2130970028, then 2130970032 and 2130970033. The values
     * between them are held elsewhere: 2130970029 is in styleableR4, and 2130970030 and 2130970031
     * make up styleablen5.
     */
    public static final int[] styleableu = { 2130970027, 2130970028, 2130970032, 2130970033 };

    /**
     * Three consecutive values, so position k holds 2130969484 + k; position 2 holds 2130969486.
     */
    public static final int[] styleablev = { 2130969484, 2130969485, 2130969486 };

    /**
     * The second zero-length array; any read at any position throws, just as with styleabled.
     */
    public static final int[] styleablez = { };

    public static final int[] styleableA = { 16843033, 2130970015, 2130970257, 2130970258 };

    public static final int[] styleableB = { 16843074, 2130970249, 2130970250, 2130970251 };

    public static final int[] styleableC = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };

    /**
     * Contains all four large values of styleableP8 (2130969257, 2130969268, 2130970164,
     * 2130970219), but at other positions. For example, 2130969257 is at 16 here, after one small
     * value and fifteen large ones, and at 12 in styleableP8, after its twelve small values.
     */
    public static final int[] styleableD = { 16842804, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130969122, 2130969123, 2130969124, 2130969125, 2130969127, 2130969128, 2130969129, 2130969130, 2130969148, 2130969219, 2130969257, 2130969268, 2130969397, 2130969493, 2130970164, 2130970219 };

    /**
     * Holds more than a hundred entries, two small values first and the rest large. That makes it
     * one of the few arrays here long enough to be read at the highest index constant, attrza =
     * 73.
     */
    public static final int[] styleableE = { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968616, 2130968625, 2130968626, 2130968627, 2130968628, 2130968657, 2130968736, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968769, 2130968770, 2130968888, 2130968899, 2130968955, 2130968956, 2130968957, 2130968959, 2130968960, 2130968961, 2130968962, 2130968987, 2130968989, 2130969011, 2130969043, 2130969097, 2130969102, 2130969103, 2130969112, 2130969117, 2130969135, 2130969136, 2130969140, 2130969141, 2130969143, 2130969314, 2130969333, 2130969496, 2130969497, 2130969498, 2130969499, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969731, 2130969732, 2130969733, 2130969823, 2130969825, 2130969867, 2130969869, 2130969870, 2130969871, 2130969907, 2130969912, 2130969914, 2130969915, 2130969999, 2130970000, 2130970124, 2130970187, 2130970189, 2130970190, 2130970191, 2130970193, 2130970194, 2130970195, 2130970196, 2130970207, 2130970208, 2130970277, 2130970278, 2130970281, 2130970282, 2130970336, 2130970352, 2130970353, 2130970354, 2130970355, 2130970356, 2130970357, 2130970358, 2130970359, 2130970360, 2130970361 };

    /**
     * 27 entries, all in the large range, so positions 0 to 26 are valid. A constant such as
     * attrqa = 64 would run past its end.
     */
    public static final int[] styleableF = { 2130968655, 2130968669, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130969316, 2130969317, 2130969396, 2130969603, 2130969608, 2130969707, 2130969710, 2130970333, 2130970334 };

    /**
     * Ten entries. The value 2130970291 at position 7 here is also at position 24 in styleableS7,
     * because that array has five small values and nineteen large ones ahead of it.
     */
    public static final int[] styleableh0 = { 16843065, 2130969303, 2130969342, 2130969347, 2130969627, 2130969955, 2130969957, 2130970291, 2130970294, 2130970301 };

    public static final int[] styleablei0 = { 2130968623, 2130968677, 2130969144, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969307, 2130969622, 2130969698, 2130969723, 2130969725, 2130969726, 2130969881 };

    public static final int[] styleablej0 = { 16843072, 2130969017, 2130969360, 2130969919, 2130969927 };

    /**
     * Its first five entries, 16843039, 16843040, 16843840, 2130968677 and 2130968704, match the
     * first five of styleableM7, so positions 0 to 4 line up between the two. The run from
     * 2130968704 to 2130968713 skips 2130968709, so from position 9 onward the positions drift by
     * one from a plain offset.
     */
    public static final int[] styleablen0 = { 16843039, 16843040, 16843840, 2130968677, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968710, 2130968711, 2130968712, 2130968713, 2130969280, 2130969543, 2130969544, 2130969545, 2130969723, 2130969725, 2130969726, 2130969730, 2130969919, 2130969927, 2130969954 };

    public static final int[] styleableL0 = { 2130968634 };

    public static final int[] styleableM0 = { 2130969866, 2130969950 };

    /**
     * Shares five values with styleableC7, at shifted positions. For example, 2130969037 is at 10
     * here and at 3 in styleableC7, because this array has eight earlier entries and styleableC7
     * also holds 2130969036, which this array lacks.
     */
    public static final int[] styleableN0 = { 16843071, 16843072, 2130968843, 2130968844, 2130968845, 2130968847, 2130968848, 2130968849, 2130969034, 2130969035, 2130969037, 2130969038, 2130969040 };

    /**
     * Eleven consecutive values with no gap, so position k holds 2130968851 + k; position 10, the
     * last, holds 2130968861.
     */
    public static final int[] styleableP0 = { 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861 };

    public static final int[] styleableR0 = { 16843016, 2130968885, 2130968886, 2130968887 };

    /**
     * 42 entries, 7 small and 35 large, so any index from 0 to 41 is in range here.
     */
    public static final int[] styleableS0 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968891, 2130968892, 2130968896, 2130968897, 2130968900, 2130968901, 2130968902, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968915, 2130968916, 2130968917, 2130968919, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130969163, 2130969304, 2130969320, 2130969325, 2130969889, 2130969919, 2130969927, 2130969963, 2130970209, 2130970224 };

    /**
     * Shares 2130969916 and 2130969990 with styleabler4, at positions 4 and 6 here and at 2 and 3
     * there.
     */
    public static final int[] styleableH1 = { 2130968890, 2130968911, 2130968912, 2130968913, 2130969916, 2130969988, 2130969990 };

    public static final int[] styleableP1 = { 2130969343, 2130969345, 2130969346 };

    public static final int[] styleableQ1 = { 2130968931, 2130968934 };

    public static final int[] styleableT1 = { 2130968932, 2130969581, 2130969917 };

    public static final int[] styleableX1 = { 2130968946, 2130968947, 2130968948, 2130969041, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969197, 2130969270, 2130969607, 2130969896, 2130969898, 2130970037, 2130970260, 2130970262, 2130970263, 2130970270, 2130970273, 2130970276 };

    public static final int[] styleablew2 = { 2130969411, 2130969412 };

    public static final int[] styleablez2 = { 16843173, 16843551, 16844359, 2130968635, 2130969392 };

    public static final int[] styleableA2 = { 16843015, 2130968761, 2130968771, 2130968772 };

    /**
     * A long array whose middle holds a dense run starting at 2130969413. styleableE2 has the same
     * run without 2130969431 and 2130969454, and styleableD3 has it without 2130969447. Matching
     * values therefore sit at different positions across the three arrays, so positions must be
     * looked up per array.
     */
    public static final int[] styleableB2 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968640, 2130968643, 2130968699, 2130968700, 2130968701, 2130968883, 2130969023, 2130969024, 2130969121, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969293, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969463, 2130969464, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969477, 2130969488, 2130969677, 2130969678, 2130969739, 2130969773, 2130969821, 2130969861, 2130969862, 2130969863, 2130970304, 2130970306, 2130970308, 2130970341 };

    /**
     * Starts with the same small value, 16842948, as styleableB2, styleableE2, styleableD3 and
     * styleablej7. Its next entries, 16842965 to 16842969, are absent from styleableB2, so from
     * position 1 onward its positions do not line up with that array's.
     */
    public static final int[] styleableC2 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968699, 2130968700, 2130968701, 2130968883, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130969020, 2130969023, 2130969024, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969293, 2130969404, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969463, 2130969464, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969477, 2130969482, 2130969488 };

    public static final int[] styleableD2 = { 2130969026, 2130969778 };

    /**
     * Compared with styleableB2, it adds 16843189 and 16843190 after 16843072 and drops 2130969431
     * and 2130969454. The arrays diverge from position 13, and every later shared value sits at a
     * different position in each.
     */
    public static final int[] styleableE2 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968640, 2130968643, 2130968699, 2130968700, 2130968701, 2130968883, 2130969019, 2130969023, 2130969024, 2130969096, 2130969121, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969293, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969455, 2130969456, 2130969457, 2130969458, 2130969463, 2130969464, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969477, 2130969488, 2130969677, 2130969678, 2130969739, 2130969773, 2130969821, 2130969863, 2130970025, 2130970306, 2130970308 };

    public static final int[] styleableF2 = { 2130969391, 2130970035 };

    public static final int[] styleableG2 = { 16842931, 2130969408, 2130969409, 2130969410, 2130969459, 2130969475, 2130969476 };

    /**
     * Runs 2130969071 to 2130969080 but skips 2130969077, which appears instead at position 9 of
     * styleablea. Before the gap, position k holds 2130969070 + k; for example, position 6 holds
     * 2130969076.
     */
    public static final int[] styleableH2 = { 2130968654, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969078, 2130969079, 2130969080, 2130969624 };

    public static final int[] styleableI2 = { 2130968651, 2130968652, 2130968696, 2130968954, 2130969126, 2130969279, 2130969998, 2130970230 };

    /**
     * Single entry 2130969144, the value that sits at 12 in styleablea, at 1 in styleableK2 and at
     * 3 in styleablek. Only position 0 is valid here.
     */
    public static final int[] styleableJ2 = { 2130969144 };

    public static final int[] styleableK2 = { 2130968945, 2130969144, 2130969190, 2130969191, 2130969304, 2130969963, 2130969977 };

    public static final int[] styleableL2 = { 2130968702, 2130968703 };

    public static final int[] styleableO2 = { 16842766, 2130968677, 2130968678, 2130968735, 2130969144, 2130969163, 2130969205, 2130969206, 2130969304, 2130969318, 2130969605, 2130969856, 2130969889, 2130969919, 2130969927, 2130969963, 2130970325 };

    /**
     * Holds only 2130968702, the first of styleableL2's two values. Position 0 refers to the same
     * value in both arrays, while position 1 exists only in styleableL2.
     */
    public static final int[] styleablee3 = { 2130968702 };

    public static final int[] styleableg3 = { 2130969377, 2130969494 };

    /**
     * Eight consecutive values, so position k holds 2130969258 + k, up to 2130969265 at position
     * 7.
     */
    public static final int[] styleablej3 = { 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265 };

    public static final int[] styleablek3 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969256, 2130969267, 2130969268, 2130969269, 2130970313 };

    public static final int[] styleablel3 = { 16843017, 16843264, 2130969272 };

    public static final int[] styleablep3 = { 16842755, 16842960, 16842961 };

    /**
     * Leaves out the middle value of styleablep3. 16842755 stays at position 0, but 16842961 moves
     * from position 2 there to position 1 here.
     */
    public static final int[] styleableq3 = { 16842755, 16842961 };

    public static final int[] styleabler3 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };

    public static final int[] styleables3 = { 16843173, 16844052 };

    public static final int[] styleablet3 = { 2130968637, 2130968732, 2130968754, 2130969042, 2130969065, 2130969335, 2130969336, 2130969337, 2130969338, 2130969721, 2130969891, 2130969892, 2130969893, 2130970344 };

    public static final int[] styleableu3 = { 2130969543, 2130969544, 2130969545, 2130969723, 2130969725, 2130969726, 2130969728, 2130969730 };

    /**
     * 19 entries. It keeps the whole block from 16843551 to 16843560 and also includes 2130970304,
     * which styleablez3 and styleableB3 both lack. Those two arrays also skip 16843552 and
     * 16843553, so their positions fall two behind this array's from position 1 on.
     */
    public static final int[] styleabley3 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969070, 2130969276, 2130969677, 2130969679, 2130970304, 2130970306, 2130970308 };

    /**
     * Shares its first 16 entries with styleableB3 and then diverges: it ends with 2130970346 to
     * 2130970350, where styleableB3 ends with 2130970345 to 2130970349. Both have 21 entries, yet
     * 2130970346 is at 16 here and at 17 there.
     */
    public static final int[] styleablez3 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969070, 2130969276, 2130969677, 2130969679, 2130970306, 2130970308, 2130970346, 2130970347, 2130970348, 2130970349, 2130970350 };

    public static final int[] styleableA3 = { 2130969070, 2130969121, 2130969276, 2130969389, 2130969679, 2130969739, 2130969765, 2130969766, 2130969767, 2130969768, 2130969992, 2130970306 };

    public static final int[] styleableB3 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969070, 2130969276, 2130969677, 2130969679, 2130970306, 2130970308, 2130970345, 2130970346, 2130970347, 2130970348, 2130970349 };

    public static final int[] styleableC3 = { 2130969276, 2130969679, 2130969680, 2130969681, 2130969711, 2130969713, 2130969714, 2130970310, 2130970311, 2130970312, 2130970338, 2130970339, 2130970340 };

    /**
     * Holds the same dense run as styleableB2 but without 2130969447, the value found in
     * styleablee7. Every later entry here therefore sits one position earlier, relative to that
     * run, than in styleableB2.
     */
    public static final int[] styleableD3 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968699, 2130968700, 2130968701, 2130968883, 2130969023, 2130969024, 2130969293, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969463, 2130969464, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969477, 2130969488, 2130969604, 2130969610, 2130969626, 2130969630 };

    public static final int[] styleableE3 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130969107, 2130969115, 2130969620, 2130969961 };

    public static final int[] styleableF3 = { 16842931, 16842996, 16842997, 16843137 };

    public static final int[] styleableG3 = { 2130969340, 2130969344, 2130970300 };

    public static final int[] styleableH3 = { 16843436, 16843437 };

    public static final int[] styleableI3 = { 2130968670, 2130968671, 2130968672, 2130968673, 2130968677 };

    /**
     * Six consecutive values, so position k holds 2130969553 + k.
     */
    public static final int[] styleableN3 = { 2130969553, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558 };

    public static final int[] styleableO3 = { 16843296, 16843916, 2130969134, 2130969983, 2130969984, 2130969985, 2130969986 };

    public static final int[] styleableW3 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968677, 2130968678, 2130969053, 2130969144, 2130969319, 2130969321, 2130969322, 2130969323, 2130969326, 2130969327, 2130969889, 2130969919, 2130969927, 2130970039, 2130970040, 2130970275 };

    public static final int[] styleabler4 = { 16842766, 2130968889, 2130969916, 2130969990 };

    public static final int[] styleablew4 = { 16843277, 2130968677, 2130969082, 2130969083, 2130969084, 2130969085, 2130969705, 2130969868, 2130970367, 2130970368, 2130970369 };

    public static final int[] styleableG4 = { 16843191, 16843192, 16843193, 16843194, 2130969358, 2130969370, 2130969371, 2130969378, 2130969379, 2130969384 };

    public static final int[] styleableR4 = { 16843237, 2130968846, 2130968891, 2130968893, 2130968894, 2130968895, 2130968896, 2130969889, 2130969919, 2130969927, 2130970029, 2130970039, 2130970040 };

    public static final int[] styleablec5 = { 16843015, 2130968761, 2130968763, 2130968765, 2130968766, 2130968771, 2130968882, 2130968898, 2130969167, 2130969174, 2130970327 };

    public static final int[] styleablen5 = { 2130970030, 2130970031 };

    public static final int[] styleableo5 = { 2130969108, 2130969113, 2130969114, 2130969116, 2130969398 };

    public static final int[] styleablep5 = { 2130968771, 2130970327 };

    /**
     * The pair 2130969919 and 2130969927 recurs side by side near the end of many arrays here, for
     * example styleableO2, styleableW3, styleables6 and styleableC7, at a different position in
     * each. In this array they are the whole content, at positions 0 and 1.
     */
    public static final int[] styleables5 = { 2130969919, 2130969927 };

    public static final int[] styleablev5 = { 2130970234, 2130970235, 2130970236, 2130970237, 2130970295, 2130970296, 2130970297 };

    /**
     * Differs from styleableA5 only in its first value. 16844159 and 2130969493 sit at positions 1
     * and 2 in both, so those positions line up across the two arrays while position 0 does not.
     */
    public static final int[] styleablew5 = { 16843958, 16844159, 2130969493 };

    public static final int[] styleableA5 = { 16842804, 16844159, 2130969493 };

    public static final int[] styleableE5 = { 2130968677, 2130968933, 2130969390 };

    public static final int[] styleableF5 = { 2130969515, 2130969517, 2130969698, 2130970048, 2130970261 };

    public static final int[] styleableL5 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };

    public static final int[] styleableM5 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968636, 2130969027, 2130969326, 2130969327, 2130969708, 2130969956, 2130970284 };

    public static final int[] styleableN5 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969855, 2130970041 };

    /**
     * Six consecutive values, so position k holds 2130969631 + k; position 5 holds 2130969636.
     */
    public static final int[] styleableO5 = { 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636 };

    public static final int[] styleableP5 = { 2130968640, 2130968643, 2130969121, 2130969676, 2130969678, 2130969739, 2130969861, 2130969862, 2130969863, 2130970306 };

    public static final int[] styleableQ5 = { 2130969712, 2130969715 };

    public static final int[] styleableR5 = { 2130968649, 2130969067, 2130969404, 2130969637, 2130969677, 2130969964 };

    public static final int[] styleableS5 = { 2130969086, 2130969405 };

    /**
     * Three consecutive values, 2130970161 to 2130970163, at positions 0 to 2.
     */
    public static final int[] styleableT5 = { 2130970161, 2130970162, 2130970163 };

    public static final int[] styleableU5 = { 16843093, 16843097, 16843173, 2130969542, 2130969919 };

    public static final int[] styleablea6 = { 2130968614, 2130968677, 2130969144, 2130969356, 2130969357, 2130969362, 2130969363, 2130969367, 2130969368, 2130969369, 2130969381, 2130969382, 2130969383, 2130969384, 2130969395, 2130969621 };

    public static final int[] styleabler6 = { 2130969297, 2130969365, 2130969623, 2130969723, 2130969728, 2130969730, 2130969919, 2130969927 };

    public static final int[] styleables6 = { 16842931, 16842964, 16842973, 16843039, 2130968738, 2130969113, 2130969114, 2130969132, 2130969144, 2130969297, 2130969357, 2130969359, 2130969361, 2130969362, 2130969363, 2130969364, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969380, 2130969382, 2130969384, 2130969385, 2130969621, 2130969919, 2130969927, 2130970042, 2130970043, 2130970044, 2130970045, 2130970285 };

    public static final int[] styleablea7 = { 2130968930, 2130970160 };

    public static final int[] styleableb7 = { 2130968656, 2130969118, 2130969119, 2130969120, 2130969492, 2130969600, 2130969609, 2130969682, 2130969703, 2130969717, 2130969890, 2130970010, 2130970011, 2130970012, 2130970013, 2130970014, 2130970286, 2130970287, 2130970288 };

    public static final int[] styleablec7 = { 16843126, 16843465, 2130969720 };

    public static final int[] styleabled7 = { 2130970026 };

    /**
     * Contains 2130969447, the one value from the dense run of styleableB2 that styleableD3 leaves
     * out.
     */
    public static final int[] styleablee7 = { 16842972, 16843551, 2130969447, 2130969677, 2130970341 };

    /**
     * Single value 2130969581, which is at position 1 of styleableT1.
     */
    public static final int[] styleablef7 = { 2130969581 };

    public static final int[] styleableh7 = { 2130969628, 2130970332 };

    public static final int[] styleablei7 = { 2130969722, 2130969729 };

    public static final int[] styleablej7 = { 16842948, 16842987, 16842993, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969406, 2130969887, 2130969997, 2130970016 };

    public static final int[] styleablel7 = { 2130969350 };

    /**
     * Single value 2130968709, the value that styleablen0 skips within its run from 2130968704 to
     * 2130968713.
     */
    public static final int[] styleablen7 = { 2130968709 };

    public static final int[] styleablep7 = { 16842804, 16843087, 16843088, 2130968677, 2130969087, 2130969089, 2130969144, 2130969271, 2130969305, 2130969698, 2130970039, 2130970040, 2130970259 };

    public static final int[] styleableq7 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968641, 2130968642, 2130968659, 2130968667, 2130968677, 2130968935, 2130969016, 2130969088, 2130969281, 2130969297, 2130969305, 2130969328, 2130969403, 2130969864, 2130969865, 2130969904, 2130969905, 2130969906, 2130970046, 2130970057, 2130970326, 2130970342 };

    /**
     * Runs from 2130969048 to 2130969058 with one gap, at 2130969053, which appears in styleableW3
     * instead. Positions 0 to 4 hold 2130969048 + k. From position 5 onward each value is
     * 2130969049 + k; for example, position 9 holds 2130969058.
     */
    public static final int[] styleabler7 = { 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058 };

    /**
     * Holds the unbroken run from 2130969034 to 2130969040 at positions 0 to 6, then 2130969919,
     * 2130969927, 2130970039 and 2130970040, for 11 entries in all.
     */
    public static final int[] styleableC7 = { 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969919, 2130969927, 2130970039, 2130970040 };

    /**
     * Eight entries. The first five match styleablen0, and the last two are the recurring pair
     * 2130969919 and 2130969927.
     */
    public static final int[] styleableM7 = { 16843039, 16843040, 16843840, 2130968677, 2130968704, 2130969046, 2130969919, 2130969927 };

    public static final int[] styleableS7 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969294, 2130969295, 2130969393, 2130969394, 2130969629, 2130970231, 2130970232, 2130970233, 2130970238, 2130970239, 2130970240, 2130970244, 2130970245, 2130970246, 2130970247, 2130970248, 2130970252, 2130970253, 2130970254, 2130970291, 2130970292, 2130970293, 2130970298, 2130970299, 2130970300 };

    /**
     * Three consecutive values, 2130969994 to 2130969996.
     */
    public static final int[] styleableT7 = { 2130969994, 2130969995, 2130969996 };

    public static final int[] styleableU7 = { 16843039, 2130968612, 2130968645, 2130968674, 2130968677, 2130968678, 2130969144, 2130969601, 2130969919, 2130969927 };

    public static final int[] styleablef8 = { 16842930, 16843126, 16843131, 16843362, 2130969824 };

    public static final int[] styleableg8 = { 16842960, 2130969025 };

    public static final int[] styleableh8 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };

    public static final int[] styleablei8 = { 16843161 };

    public static final int[] styleablej8 = { 2130969090 };

    public static final int[] styleablek8 = { 16843044, 16843045, 16843074, 2130969966, 2130970009, 2130970120, 2130970121, 2130970125, 2130970241, 2130970242, 2130970243, 2130970290, 2130970302, 2130970303 };

    public static final int[] styleablel8 = { 2130970327 };

    public static final int[] styleablem8 = { 16842754, 16842994, 16843087 };

    /**
     * 27 values running from 2130970128 to 2130970158, with gaps at 2130970129, 2130970130,
     * 2130970152 and 2130970155. The gaps stop the positions following a single offset: 2130970131
     * is at 1, and 2130970153 is at 22.
     */
    public static final int[] styleablen8 = { 2130970128, 2130970131, 2130970132, 2130970133, 2130970134, 2130970135, 2130970136, 2130970137, 2130970138, 2130970139, 2130970140, 2130970141, 2130970142, 2130970143, 2130970144, 2130970145, 2130970146, 2130970147, 2130970148, 2130970149, 2130970150, 2130970151, 2130970153, 2130970154, 2130970156, 2130970157, 2130970158 };

    public static final int[] styleableP8 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969257, 2130969268, 2130970164, 2130970219 };

    public static final int[] styleabled9 = { 2130970214 };

    /**
     * A long array that starts with seven small values. Its large part begins with the run from
     * 2130968743 to 2130968753 at positions 7 to 17, so within that run position k holds
     * 2130968736 + k.
     */
    public static final int[] styleablef9 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969068, 2130969069, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969175, 2130969176, 2130969181, 2130969299, 2130969300, 2130969301, 2130969302, 2130969310, 2130969311, 2130969312, 2130969313, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969775, 2130969776, 2130969777, 2130969852, 2130969853, 2130969854, 2130969919, 2130969927, 2130970018, 2130970019, 2130970020, 2130970021, 2130970022, 2130970023, 2130970024, 2130970054, 2130970055, 2130970056 };

    public static final int[] styleableAa = { 16842804, 2130969161, 2130969162 };

    public static final int[] styleableEa = { 16842927, 16843072, 2130968762, 2130968943, 2130968944, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969514, 2130969516, 2130969602, 2130969621, 2130969696, 2130969697, 2130969824, 2130970047, 2130970049, 2130970050, 2130970260, 2130970264, 2130970265, 2130970266, 2130970267, 2130970268, 2130970269, 2130970271, 2130970272 };

    public static final int[] styleableFa = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968677, 2130969962 };

    public static final int[] styleablePa = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970304 };

    public static final int[] styleableQa = { 16842960, 2130968665, 2130969021, 2130969022, 2130969138, 2130969405, 2130969674, 2130969739, 2130970017, 2130970305, 2130970307 };

    /**
     * 2130969025 is at position 0 here and at position 1 in styleableg8. It is followed by the
     * consecutive values 2130969877 to 2130969880 at positions 1 to 4.
     */
    public static final int[] styleableRa = { 2130969025, 2130969877, 2130969878, 2130969879, 2130969880 };

    public static final int[] styleableSa = { 16842752, 16842970, 2130969724, 2130969727, 2130970229 };

    public static final int[] styleableTa = { 16842964, 2130968677, 2130968678 };

    /**
     * Single value 16842948, which is position 0 of styleableB2, styleableC2, styleableE2,
     * styleableD3 and styleablej7, and position 1 of styleableE3.
     */
    public static final int[] styleableUa = { 16842948 };

    /**
     * 16842960 at position 0 here also opens styleableg8 and styleableQa.
     */
    public static final int[] styleableVa = { 16842960, 16842994, 16842995 };


    /**
     * From here on every field is a compile-time constant. javac copies its value into each class
     * that reads it, so changing a value here does not affect already compiled readers until they
     * are recompiled. Reading one of these constants also does not trigger initialisation of this
     * class.
     */
    public static final int attrA0 = 12;

    /**
     * 34 is a valid position only in arrays with at least 35 entries, such as styleableS0 with 42.
     * Against styleablea, with 29 entries, it throws ArrayIndexOutOfBoundsException.
     */
    public static final int attrA1 = 34;

    public static final int attrA4 = 4;

    public static final int attrA6 = 8;

    /**
     * attrA6 and attrA7 both hold 8. The language ties neither to the other or to any array, so
     * renumbering one leaves the other untouched.
     */
    public static final int attrA7 = 8;

    public static final int attrA8 = 12;

    public static final int attrA9 = 20;

    public static final int attrB0 = 13;

    public static final int attrB1 = 35;

    public static final int attrB4 = 5;

    /**
     * Zero, like several other constants here, among them attrBa, attrD7, attrG, attrG5 and
     * attrGa. Zero is a valid position in every non-empty array and an invalid one in styleabled
     * and styleablez.
     */
    public static final int attrB5 = 0;

    public static final int attrB6 = 9;

    public static final int attrB7 = 9;

    public static final int attrB8 = 13;

    public static final int attrB9 = 21;

    public static final int attrBa = 0;

    public static final int attrC0 = 14;

    public static final int attrC1 = 36;

    public static final int attrC4 = 7;

    public static final int attrC5 = 1;

    public static final int attrC6 = 10;

    public static final int attrC8 = 14;

    public static final int attrC9 = 22;

    public static final int attrCa = 1;

    public static final int attrD0 = 15;

    public static final int attrD1 = 37;

    public static final int attrD4 = 8;

    public static final int attrD5 = 2;

    public static final int attrD6 = 11;

    public static final int attrD7 = 0;

    public static final int attrD8 = 15;

    public static final int attrD9 = 23;

    public static final int attrDa = 2;

    public static final int attrE0 = 16;

    /**
     * attrD1 is 37 and this is 39, so neighbouring names need not hold neighbouring values, and
     * stepping through the names does not step through an array's positions one by one.
     */
    public static final int attrE1 = 39;

    public static final int attrE4 = 9;

    public static final int attrE6 = 12;

    public static final int attrE7 = 1;

    public static final int attrE8 = 16;

    public static final int attrE9 = 24;

    public static final int attrF0 = 17;

    public static final int attrF1 = 40;

    public static final int attrF4 = 10;

    public static final int attrF6 = 13;

    public static final int attrF7 = 2;

    public static final int attrF8 = 17;

    public static final int attrF9 = 25;

    /**
     * attrG through attrZ hold 0 to 19, one apart in name order. Against styleableP0, for
     * instance, attrJ = 3 would give 2130968854.
     */
    public static final int attrG = 0;

    public static final int attrG0 = 18;

    public static final int attrG1 = 41;

    public static final int attrG5 = 0;

    public static final int attrG6 = 14;

    public static final int attrG7 = 3;

    public static final int attrG8 = 18;

    public static final int attrG9 = 26;

    public static final int attrGa = 0;

    public static final int attrH = 1;

    public static final int attrH0 = 19;

    public static final int attrH4 = 0;

    public static final int attrH5 = 1;

    public static final int attrH6 = 15;

    public static final int attrH7 = 4;

    public static final int attrH8 = 19;

    public static final int attrH9 = 27;

    public static final int attrHa = 1;

    public static final int attrI = 2;

    public static final int attrI0 = 20;

    public static final int attrI1 = 0;

    public static final int attrI4 = 1;

    public static final int attrI5 = 2;

    public static final int attrI6 = 16;

    public static final int attrI7 = 5;

    public static final int attrI8 = 20;

    public static final int attrI9 = 28;

    public static final int attrIa = 2;

    public static final int attrJ = 3;

    public static final int attrJ0 = 21;

    public static final int attrJ1 = 1;

    public static final int attrJ3 = 0;

    public static final int attrJ4 = 2;

    public static final int attrJ5 = 3;

    public static final int attrJ6 = 17;

    public static final int attrJ7 = 6;

    public static final int attrJ8 = 21;

    public static final int attrJ9 = 29;

    public static final int attrJa = 3;

    public static final int attrK = 4;

    public static final int attrK0 = 23;

    public static final int attrK1 = 2;

    public static final int attrK3 = 1;

    public static final int attrK4 = 3;

    public static final int attrK5 = 4;

    public static final int attrK6 = 18;

    public static final int attrK7 = 9;

    public static final int attrK8 = 22;

    public static final int attrK9 = 30;

    public static final int attrKa = 4;

    public static final int attrL = 5;

    public static final int attrL1 = 3;

    public static final int attrL3 = 2;

    public static final int attrL4 = 4;

    public static final int attrL6 = 19;

    public static final int attrL7 = 10;

    public static final int attrL8 = 23;

    public static final int attrL9 = 31;

    public static final int attrLa = 5;

    public static final int attrM = 6;

    public static final int attrM1 = 4;

    public static final int attrM2 = 0;

    public static final int attrM3 = 3;

    public static final int attrM4 = 5;

    public static final int attrM6 = 20;

    public static final int attrM8 = 24;

    public static final int attrM9 = 32;

    public static final int attrMa = 6;

    public static final int attrN = 7;

    public static final int attrN1 = 5;

    public static final int attrN2 = 1;

    public static final int attrN4 = 6;

    public static final int attrN6 = 21;

    public static final int attrN7 = 2;

    public static final int attrN8 = 25;

    public static final int attrN9 = 33;

    public static final int attrNa = 7;

    public static final int attrO = 8;

    public static final int attrO0 = 3;

    public static final int attrO1 = 6;

    public static final int attrO4 = 7;

    public static final int attrO6 = 22;

    public static final int attrO7 = 3;

    public static final int attrO8 = 26;

    public static final int attrO9 = 34;

    public static final int attrOa = 8;

    public static final int attrP = 9;

    public static final int attrP2 = 0;

    public static final int attrP3 = 0;

    public static final int attrP4 = 8;

    public static final int attrP6 = 23;

    public static final int attrP7 = 4;

    public static final int attrP9 = 35;

    public static final int attrQ = 10;

    public static final int attrQ0 = 0;

    public static final int attrQ2 = 1;

    public static final int attrQ3 = 1;

    public static final int attrQ4 = 9;

    public static final int attrQ6 = 24;

    public static final int attrQ7 = 5;

    public static final int attrQ8 = 0;

    public static final int attrQ9 = 36;

    public static final int attrR = 11;

    public static final int attrR1 = 0;

    public static final int attrR2 = 2;

    public static final int attrR3 = 2;

    public static final int attrR6 = 25;

    public static final int attrR7 = 6;

    public static final int attrR8 = 1;

    public static final int attrR9 = 37;

    public static final int attrS = 12;

    public static final int attrS1 = 1;

    public static final int attrS2 = 3;

    public static final int attrS3 = 3;

    public static final int attrS4 = 0;

    public static final int attrS6 = 26;

    public static final int attrS8 = 2;

    public static final int attrS9 = 38;

    public static final int attrT = 13;

    public static final int attrT0 = 0;

    public static final int attrT2 = 4;

    public static final int attrT3 = 4;

    public static final int attrT4 = 1;

    public static final int attrT6 = 27;

    public static final int attrT8 = 3;

    public static final int attrT9 = 39;

    public static final int attrU = 14;

    public static final int attrU0 = 1;

    public static final int attrU1 = 0;

    public static final int attrU2 = 5;

    public static final int attrU3 = 5;

    public static final int attrU4 = 2;

    public static final int attrU6 = 28;

    public static final int attrU8 = 4;

    public static final int attrU9 = 40;

    public static final int attrV = 15;

    public static final int attrV0 = 3;

    public static final int attrV1 = 1;

    public static final int attrV2 = 6;

    public static final int attrV3 = 6;

    public static final int attrV4 = 3;

    public static final int attrV5 = 0;

    /**
     * attrA6 through attrU6 climb by one from 8 to 28, then this jumps to 31 and the climb resumes
     * with attrW6 = 32 and onward. No name of this form holds 29 or 30.
     */
    public static final int attrV6 = 31;

    public static final int attrV7 = 0;

    public static final int attrV8 = 5;

    public static final int attrV9 = 41;

    public static final int attrW = 16;

    public static final int attrW0 = 4;

    public static final int attrW1 = 2;

    public static final int attrW2 = 7;

    public static final int attrW4 = 4;

    public static final int attrW5 = 1;

    public static final int attrW6 = 32;

    public static final int attrW7 = 1;

    public static final int attrW8 = 6;

    public static final int attrW9 = 42;

    public static final int attrX = 17;

    public static final int attrX0 = 5;

    public static final int attrX2 = 8;

    public static final int attrX3 = 0;

    public static final int attrX4 = 5;

    public static final int attrX5 = 2;

    public static final int attrX6 = 33;

    public static final int attrX7 = 2;

    public static final int attrX8 = 7;

    public static final int attrX9 = 43;

    public static final int attrY = 18;

    public static final int attrY0 = 6;

    public static final int attrY1 = 0;

    public static final int attrY2 = 9;

    public static final int attrY3 = 1;

    public static final int attrY4 = 6;

    public static final int attrY5 = 3;

    public static final int attrY6 = 34;

    public static final int attrY7 = 3;

    public static final int attrY8 = 8;

    public static final int attrY9 = 44;

    public static final int attrZ = 19;

    public static final int attrZ0 = 7;

    public static final int attrZ1 = 1;

    public static final int attrZ2 = 10;

    public static final int attrZ3 = 2;

    public static final int attrZ4 = 7;

    public static final int attrZ5 = 4;

    public static final int attrZ6 = 35;

    public static final int attrZ7 = 4;

    public static final int attrZ8 = 9;

    /**
     * attrA9 through attrZ9 hold 20 to 45, one apart, and attraa continues at 46. An index of 45
     * needs an array of at least 46 entries: styleableS0, with 42, is too short, while styleableE
     * is long enough.
     */
    public static final int attrZ9 = 45;

    public static final int attra0 = 20;

    public static final int attra1 = 8;

    public static final int attra2 = 2;

    public static final int attra3 = 11;

    public static final int attra4 = 3;

    public static final int attra5 = 11;

    public static final int attra8 = 5;

    public static final int attra9 = 10;

    public static final int attraa = 46;

    public static final int attrb0 = 21;

    public static final int attrb1 = 9;

    public static final int attrb2 = 3;

    public static final int attrb3 = 12;

    public static final int attrb4 = 4;

    public static final int attrb5 = 12;

    public static final int attrb6 = 0;

    public static final int attrb8 = 6;

    public static final int attrb9 = 12;

    public static final int attrba = 47;

    public static final int attrc0 = 22;

    public static final int attrc1 = 10;

    public static final int attrc2 = 4;

    public static final int attrc3 = 15;

    public static final int attrc4 = 5;

    public static final int attrc6 = 1;

    public static final int attrc8 = 7;

    public static final int attrc9 = 14;

    public static final int attrca = 48;

    public static final int attrd0 = 23;

    public static final int attrd1 = 11;

    public static final int attrd2 = 5;

    public static final int attrd3 = 16;

    public static final int attrd4 = 6;

    public static final int attrd5 = 0;

    public static final int attrd6 = 2;

    public static final int attrd8 = 8;

    public static final int attrda = 49;

    public static final int attre0 = 24;

    public static final int attre1 = 12;

    public static final int attre2 = 6;

    public static final int attre4 = 7;

    public static final int attre5 = 1;

    public static final int attre6 = 3;

    public static final int attre8 = 9;

    public static final int attre9 = 0;

    public static final int attrea = 50;

    public static final int attrf0 = 25;

    public static final int attrf1 = 13;

    public static final int attrf2 = 7;

    public static final int attrf3 = 0;

    public static final int attrf4 = 8;

    public static final int attrf5 = 2;

    public static final int attrf6 = 4;

    public static final int attrfa = 51;

    public static final int attrg0 = 26;

    public static final int attrg1 = 14;

    public static final int attrg2 = 8;

    public static final int attrg4 = 9;

    public static final int attrg5 = 3;

    public static final int attrg6 = 5;

    public static final int attrg7 = 0;

    public static final int attrg9 = 0;

    public static final int attrga = 52;

    public static final int attrh1 = 15;

    public static final int attrh2 = 9;

    public static final int attrh3 = 0;

    public static final int attrh4 = 10;

    public static final int attrh5 = 4;

    public static final int attrh6 = 6;

    public static final int attrh9 = 1;

    public static final int attrha = 53;

    public static final int attri1 = 16;

    public static final int attri2 = 10;

    public static final int attri3 = 1;

    public static final int attri4 = 11;

    public static final int attri5 = 6;

    public static final int attri6 = 7;

    public static final int attri9 = 2;

    public static final int attria = 54;

    public static final int attrj1 = 17;

    public static final int attrj2 = 11;

    public static final int attrj4 = 12;

    public static final int attrj5 = 7;

    public static final int attrj6 = 8;

    public static final int attrj9 = 3;

    public static final int attrja = 55;

    public static final int attrk0 = 0;

    public static final int attrk1 = 18;

    public static final int attrk2 = 12;

    public static final int attrk4 = 13;

    public static final int attrk5 = 8;

    public static final int attrk6 = 9;

    public static final int attrk7 = 0;

    public static final int attrk9 = 4;

    public static final int attrka = 56;

    /**
     * attrl through attrt hold 0 to 8 in name order. Against styleableP0, attrt = 8 would give
     * 2130968859, since that array holds 2130968851 + k at position k.
     */
    public static final int attrl = 0;

    public static final int attrl0 = 1;

    public static final int attrl1 = 19;

    public static final int attrl2 = 13;

    public static final int attrl4 = 14;

    public static final int attrl5 = 9;

    public static final int attrl6 = 10;

    public static final int attrl9 = 5;

    public static final int attrla = 57;

    public static final int attrm = 1;

    public static final int attrm0 = 2;

    public static final int attrm1 = 20;

    public static final int attrm2 = 14;

    public static final int attrm3 = 0;

    public static final int attrm4 = 15;

    public static final int attrm5 = 10;

    public static final int attrm6 = 11;

    public static final int attrm7 = 0;

    public static final int attrm9 = 6;

    public static final int attrma = 58;

    public static final int attrn = 2;

    public static final int attrn1 = 21;

    public static final int attrn2 = 15;

    public static final int attrn3 = 1;

    public static final int attrn4 = 16;

    public static final int attrn6 = 12;

    public static final int attrn9 = 7;

    public static final int attrna = 59;

    public static final int attro = 3;

    public static final int attro0 = 0;

    public static final int attro1 = 22;

    public static final int attro2 = 16;

    public static final int attro3 = 2;

    public static final int attro4 = 19;

    public static final int attro6 = 13;

    public static final int attro7 = 0;

    public static final int attro8 = 0;

    public static final int attro9 = 8;

    public static final int attroa = 60;

    public static final int attrp = 4;

    public static final int attrp0 = 1;

    public static final int attrp1 = 23;

    public static final int attrp2 = 17;

    public static final int attrp4 = 20;

    public static final int attrp6 = 14;

    public static final int attrp8 = 1;

    public static final int attrp9 = 9;

    public static final int attrpa = 61;

    public static final int attrq = 5;

    public static final int attrq0 = 2;

    public static final int attrq1 = 24;

    public static final int attrq2 = 18;

    public static final int attrq4 = 21;

    public static final int attrq5 = 0;

    public static final int attrq6 = 15;

    public static final int attrq8 = 2;

    public static final int attrq9 = 10;

    /**
     * attraa through attrpa climb by one from 46 to 61, then this jumps to 64 and the climb
     * resumes up to attrza = 73, so no name of this form holds 62 or 63. A read at 64 needs at
     * least 65 entries, so it throws on styleableS7, which has 30.
     */
    public static final int attrqa = 64;

    public static final int attrr = 6;

    public static final int attrr0 = 3;

    public static final int attrr1 = 25;

    public static final int attrr2 = 19;

    public static final int attrr5 = 1;

    public static final int attrr8 = 3;

    public static final int attrr9 = 11;

    public static final int attrra = 65;

    public static final int attrs = 7;

    public static final int attrs0 = 4;

    public static final int attrs1 = 26;

    public static final int attrs2 = 20;

    public static final int attrs4 = 0;

    public static final int attrs7 = 0;

    public static final int attrs8 = 4;

    public static final int attrs9 = 12;

    public static final int attrsa = 66;

    public static final int attrt = 8;

    public static final int attrt0 = 5;

    public static final int attrt1 = 27;

    public static final int attrt2 = 21;

    public static final int attrt4 = 1;

    public static final int attrt5 = 0;

    public static final int attrt6 = 1;

    public static final int attrt7 = 1;

    public static final int attrt8 = 5;

    public static final int attrt9 = 13;

    public static final int attrta = 67;

    public static final int attru0 = 6;

    public static final int attru1 = 28;

    public static final int attru2 = 22;

    public static final int attru4 = 2;

    public static final int attru5 = 1;

    public static final int attru6 = 2;

    public static final int attru7 = 2;

    public static final int attru8 = 6;

    public static final int attru9 = 14;

    public static final int attrua = 68;

    public static final int attrv0 = 7;

    public static final int attrv1 = 29;

    public static final int attrv2 = 23;

    public static final int attrv3 = 3;

    public static final int attrv4 = 3;

    public static final int attrv6 = 3;

    public static final int attrv7 = 3;

    public static final int attrv8 = 7;

    public static final int attrv9 = 15;

    public static final int attrva = 69;

    /**
     * attrw, attrx and attry hold 0, 1 and 2, the same values as attrl, attrm and attrn. Two names
     * with one value give no hint of which array each is meant for.
     */
    public static final int attrw = 0;

    public static final int attrw0 = 8;

    public static final int attrw1 = 30;

    public static final int attrw3 = 4;

    public static final int attrw6 = 4;

    public static final int attrw7 = 4;

    public static final int attrw8 = 8;

    public static final int attrw9 = 16;

    public static final int attrwa = 70;

    public static final int attrx = 1;

    public static final int attrx0 = 9;

    public static final int attrx1 = 31;

    public static final int attrx2 = 0;

    public static final int attrx3 = 5;

    public static final int attrx4 = 1;

    public static final int attrx5 = 0;

    public static final int attrx6 = 5;

    public static final int attrx7 = 5;

    public static final int attrx8 = 9;

    public static final int attrx9 = 17;

    public static final int attrxa = 71;

    public static final int attry = 2;

    public static final int attry0 = 10;

    public static final int attry1 = 32;

    public static final int attry2 = 1;

    public static final int attry4 = 2;

    public static final int attry5 = 1;

    public static final int attry6 = 6;

    public static final int attry7 = 6;

    public static final int attry8 = 10;

    public static final int attry9 = 18;

    public static final int attrya = 72;

    public static final int attrz0 = 11;

    public static final int attrz1 = 33;

    public static final int attrz4 = 3;

    public static final int attrz5 = 2;

    public static final int attrz6 = 7;

    public static final int attrz7 = 7;

    public static final int attrz8 = 11;

    public static final int attrz9 = 19;

    /**
     * The largest index constant here. A read at 73 needs at least 74 entries, which styleableE
     * meets. Any shorter array, such as styleableS0 or styleablea, throws
     * ArrayIndexOutOfBoundsException at this position.
     */
    public static final int attrza = 73;
}
