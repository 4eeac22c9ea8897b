/*
 * Keeps fixed data and no behaviour: integer arrays, each an ordered list of ids, and int
 * constants from 0 to 71 that a reader uses as positions, reading a value as array[position]. The
 * arrays are built once, when the class is first initialized, and every reader then shares the
 * same array objects. The int constants are compile-time constants, so javac copies their values
 * into each class that reads them, and reading one does not initialize this class. Nothing here
 * checks that a position fits the array it is read against.
 */
package app.resources;

// Styleable attribute id arrays and attribute indices into them.
public final class ResourceIds {

    /**
     * Holds 29 ids, so positions 0 to 28 are valid and 29 throws ArrayIndexOutOfBoundsException.
     * As a worked read, position 13 gives 2130969108. One id can sit at different positions in
     * different arrays: 2130968983 is at 12 here, at 0 in RES_ARR_k2 and at 1 in RES_ARR_l2. A
     * position therefore has meaning only against one array.
     */
    public static final int[] RES_ARR_a = new int[]{2130968654, 2130968661, 2130968662, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968922, 2130968949, 2130968950, 2130968983, 2130969108, 2130969116, 2130969122, 2130969123, 2130969127, 2130969147, 2130969171, 2130969295, 2130969424, 2130969477, 2130969496, 2130969497, 2130969628, 2130969632, 2130969771, 2130969785};
    /**
     * A one-entry array, so only position 0 can be read. Its id 16842931 also opens RES_ARR_h2,
     * RES_ARR_h3 and RES_ARR_C5, each at position 0.
     */
    public static final int[] RES_ARR_b = new int[]{16842931};
    /**
     * The final modifier fixes only the field's reference. The elements stay writable, and every
     * reader gets this same array object, so a write such as RES_ARR_c[0] = 5 would be seen by all
     * code that reads the array afterwards. Its single id 16843071 is also the first id of
     * RES_ARR_y0.
     */
    public static final int[] RES_ARR_c = new int[]{16843071};
    /**
     * Length 0. A loop over it runs no times, and reading any position, even 0, throws
     * ArrayIndexOutOfBoundsException, so no position constant can be read against it.
     */
    public static final int[] RES_ARR_d = new int[]{};
    /**
     * Starts with the same two ids as RES_ARR_a, which sit at positions 0 and 1 in both arrays.
     * From position 2 on the lists diverge: 2130969108 is at position 3 here but at 13 in
     * RES_ARR_a.
     */
    public static final int[] RES_ARR_e = new int[]{2130968654, 2130968661, 2130968805, 2130969108, 2130969632, 2130969785};
    public static final int[] RES_ARR_f = new int[]{2130969014, 2130969153};
    /**
     * The entries rise from left to right, with 16842994 first. Inserting an id anywhere but the
     * end moves every later id up one position, so any constant that named one of those later
     * positions would then read a different id.
     */
    public static final int[] RES_ARR_g = new int[]{16842994, 2130968718, 2130968721, 2130969284, 2130969285, 2130969420, 2130969567, 2130969575};
    /**
     * Holds the same six ids in the same order as RES_ARR_z6, but it is a separate array object.
     * RES_ARR_h == RES_ARR_z6 is false while java.util.Arrays.equals on the two is true, and a
     * write into one leaves the other unchanged.
     */
    public static final int[] RES_ARR_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its second id, 16843161, is the first id of RES_ARR_j and the only id of RES_ARR_A6. The
     * same id is therefore read with position 1 here and with position 0 in those two arrays.
     */
    public static final int[] RES_ARR_i = new int[]{16842960, 16843161};
    public static final int[] RES_ARR_j = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Nine entries, so positions 0 to 8 can be read. The shared id 2130968983 is at position 3
     * here, against 12 in RES_ARR_a; reading position 9 or higher throws.
     */
    public static final int[] RES_ARR_k = new int[]{16842964, 16843919, 16844096, 2130968983, 2130969015, 2130969273, 2130969274, 2130969275, 2130969618};
    public static final int[] RES_ARR_u = new int[]{2130969609, 2130969610, 2130969614, 2130969615};
    public static final int[] RES_ARR_v = new int[]{2130969269, 2130969270, 2130969271};
    /**
     * A second empty array, a separate object from RES_ARR_d. RES_ARR_d == RES_ARR_z is false,
     * although both have length 0 and a read of any position throws on either.
     */
    public static final int[] RES_ARR_z = new int[]{};
    public static final int[] RES_ARR_A = new int[]{16843033, 2130969598, 2130969768, 2130969769};
    /**
     * Its first id, 16843074, reappears at position 2 of RES_ARR_C6, so code moving between the
     * two arrays must change the position it reads.
     */
    public static final int[] RES_ARR_B = new int[]{16843074, 2130969762, 2130969763, 2130969764};
    /**
     * Seven ids, positions 0 to 6. Its first id, 16842804, also opens RES_ARR_D, RES_ARR_A0,
     * RES_ARR_Q5, RES_ARR_R5, RES_ARR_M4, RES_ARR_p8 and RES_ARR_u8, so position 0 gives the same
     * value in all of them.
     */
    public static final int[] RES_ARR_C = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Holds 22 ids, positions 0 to 21. Four of them, 2130969085, 2130969094, 2130969681 and
     * 2130969736, also close RES_ARR_G6, at positions 16, 17, 20 and 21 here against 12 to 15
     * there; for example, 2130969681 is read with 20 here and with 14 in RES_ARR_G6.
     */
    public static final int[] RES_ARR_D = new int[]{16842804, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968962, 2130968963, 2130968964, 2130968965, 2130968967, 2130968968, 2130968969, 2130968970, 2130968987, 2130969049, 2130969085, 2130969094, 2130969198, 2130969277, 2130969681, 2130969736};
    /**
     * Holds more than a hundred ids, so positions in the 60s and 70s, up to 71, the largest
     * position value in this class, can all be read here. A shorter array read with such a
     * position throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] RES_ARR_E = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968622, 2130968623, 2130968624, 2130968625, 2130968646, 2130968691, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968723, 2130968724, 2130968751, 2130968762, 2130968818, 2130968819, 2130968820, 2130968822, 2130968823, 2130968824, 2130968825, 2130968844, 2130968846, 2130968864, 2130968893, 2130968940, 2130968945, 2130968946, 2130968952, 2130968957, 2130968974, 2130968975, 2130968979, 2130968980, 2130968982, 2130969122, 2130969141, 2130969280, 2130969281, 2130969282, 2130969283, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969452, 2130969453, 2130969454, 2130969476, 2130969478, 2130969504, 2130969506, 2130969507, 2130969508, 2130969533, 2130969538, 2130969540, 2130969541, 2130969586, 2130969587, 2130969644, 2130969704, 2130969706, 2130969707, 2130969708, 2130969710, 2130969711, 2130969712, 2130969713, 2130969724, 2130969725, 2130969788, 2130969789, 2130969791, 2130969792, 2130969830, 2130969845, 2130969846, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851, 2130969852, 2130969853, 2130969854};
    public static final int[] RES_ARR_F = new int[]{2130968655, 2130968665, 2130968666, 2130968668, 2130968669, 2130968670, 2130969124, 2130969125, 2130969351, 2130969431, 2130969828, 2130969829};
    public static final int[] RES_ARR_S = new int[]{16843065, 2130969113, 2130969148, 2130969364, 2130969559, 2130969561, 2130969800, 2130969803, 2130969808};
    public static final int[] RES_ARR_T = new int[]{2130968620, 2130968663, 2130968983, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969117, 2130969359, 2130969423, 2130969445, 2130969447, 2130969448, 2130969518};
    public static final int[] RES_ARR_U = new int[]{16843072, 2130968868, 2130969165};
    /**
     * Holds 24 ids, positions 0 to 23. Its run from 2130969300 to 2130969451 at positions 14 to 20
     * contains every id of RES_ARR_Z2, in the same order.
     */
    public static final int[] RES_ARR_Y = new int[]{16843039, 16843040, 16843840, 2130968663, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130968686, 2130969102, 2130969300, 2130969301, 2130969302, 2130969445, 2130969447, 2130969448, 2130969451, 2130969545, 2130969553, 2130969558};
    public static final int[] RES_ARR_w0 = new int[]{2130968629};
    public static final int[] RES_ARR_x0 = new int[]{2130969503, 2130969556};
    /**
     * Holds 13 ids, positions 0 to 12. It shares five ids with RES_ARR_d6 but places them
     * differently: 2130968887 is at position 10 here and at 3 there, because this array has eight
     * ids before 2130968884 and does not contain 2130968886 or 2130968889.
     */
    public static final int[] RES_ARR_y0 = new int[]{16843071, 16843072, 2130968727, 2130968728, 2130968729, 2130968731, 2130968732, 2130968733, 2130968884, 2130968885, 2130968887, 2130968888, 2130968890};
    public static final int[] RES_ARR_z0 = new int[]{16843016, 2130968748, 2130968749, 2130968750};
    public static final int[] RES_ARR_A0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968754, 2130968755, 2130968759, 2130968760, 2130968763, 2130968764, 2130968765, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968778, 2130968779, 2130968780, 2130968782, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130969001, 2130969114, 2130969128, 2130969133, 2130969520, 2130969545, 2130969553, 2130969563, 2130969726, 2130969741};
    public static final int[] RES_ARR_p1 = new int[]{2130968753, 2130968774, 2130968775, 2130968776, 2130969542, 2130969576, 2130969578};
    public static final int[] RES_ARR_q1 = new int[]{2130969149, 2130969151, 2130969152};
    public static final int[] RES_ARR_r1 = new int[]{2130968794, 2130968797};
    public static final int[] RES_ARR_u1 = new int[]{2130968795, 2130969331, 2130969543};
    /**
     * 2130969771 sits at position 18 here and at 27 in RES_ARR_a. Removing any of the 18 ids
     * before it would move it to a lower position and change what every later position reads.
     */
    public static final int[] RES_ARR_y1 = new int[]{2130968809, 2130968810, 2130968811, 2130968891, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969032, 2130969096, 2130969354, 2130969527, 2130969529, 2130969619, 2130969771, 2130969773, 2130969774, 2130969781, 2130969784, 2130969787};
    public static final int[] RES_ARR_X1 = new int[]{2130969207, 2130969208};
    public static final int[] RES_ARR_a2 = new int[]{16843173, 16843551, 16844359, 2130968630, 2130969194};
    public static final int[] RES_ARR_b2 = new int[]{16843015, 2130968715, 2130968725, 2130968726};
    /**
     * A long array that shares most of its ids with RES_ARR_f2, but not all: this one contains
     * 2130969227 and 2130969250, which RES_ARR_f2 does not, while RES_ARR_f2 adds 16843189 and
     * 16843190. After those points a shared id lands at different positions in the two arrays.
     */
    public static final int[] RES_ARR_c2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968672, 2130968673, 2130968674, 2130968746, 2130968873, 2130968874, 2130968961, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969104, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969267, 2130969272, 2130969414, 2130969415, 2130969460, 2130969468, 2130969474, 2130969498, 2130969499, 2130969500, 2130969811, 2130969813, 2130969815, 2130969835};
    /**
     * Shares its first id, 16842948, with RES_ARR_c2, but continues with 16842965 to 16842969,
     * which RES_ARR_c2 does not contain. From there its positions run ahead of RES_ARR_c2's, so a
     * position read here picks a different id than the same position in that array.
     */
    public static final int[] RES_ARR_d2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968672, 2130968673, 2130968674, 2130968746, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968870, 2130968873, 2130968874, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969104, 2130969201, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969267, 2130969268, 2130969272};
    public static final int[] RES_ARR_e2 = new int[]{2130968876, 2130969473};
    /**
     * Has 16843189 and 16843190 between 16843072 and 16843551, which pushes every later shared id
     * two positions further than in RES_ARR_c2 until the next difference.
     */
    public static final int[] RES_ARR_f2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968672, 2130968673, 2130968674, 2130968746, 2130968869, 2130968873, 2130968874, 2130968939, 2130968961, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969104, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969251, 2130969252, 2130969253, 2130969254, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969267, 2130969272, 2130969414, 2130969415, 2130969460, 2130969468, 2130969474, 2130969500, 2130969813, 2130969815};
    public static final int[] RES_ARR_g2 = new int[]{2130969193, 2130969617};
    public static final int[] RES_ARR_h2 = new int[]{16842931, 2130969204, 2130969205, 2130969206, 2130969255, 2130969265, 2130969266};
    public static final int[] RES_ARR_i2 = new int[]{2130968644, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968923, 2130968924, 2130968925, 2130969361};
    public static final int[] RES_ARR_j2 = new int[]{2130968642, 2130968643, 2130968671, 2130968817, 2130968966, 2130969101, 2130969585, 2130969747};
    public static final int[] RES_ARR_k2 = new int[]{2130968983};
    public static final int[] RES_ARR_l2 = new int[]{2130968808, 2130968983, 2130969025, 2130969026, 2130969114, 2130969563, 2130969568};
    /**
     * Two ids, positions 0 and 1. Its first id is the only id of RES_ARR_L2.
     */
    public static final int[] RES_ARR_s2 = new int[]{2130968675, 2130968676};
    public static final int[] RES_ARR_v2 = new int[]{16842766, 2130968663, 2130968664, 2130968690, 2130968983, 2130969001, 2130969040, 2130969041, 2130969114, 2130969126, 2130969353, 2130969494, 2130969520, 2130969545, 2130969553, 2130969563, 2130969823};
    /**
     * A one-id prefix of RES_ARR_s2: position 0 reads 2130968675 in both arrays, but position 1
     * can be read only from RES_ARR_s2.
     */
    public static final int[] RES_ARR_L2 = new int[]{2130968675};
    public static final int[] RES_ARR_N2 = new int[]{2130969182, 2130969278};
    public static final int[] RES_ARR_O2 = new int[]{2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092};
    public static final int[] RES_ARR_P2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969084, 2130969093, 2130969094, 2130969095, 2130969820};
    public static final int[] RES_ARR_Q2 = new int[]{16843017, 16843264, 2130969098};
    /**
     * Three ids. 16842961 sits at position 2 here and at position 1 in RES_ARR_V2, because
     * RES_ARR_V2 does not contain the middle id 16842960.
     */
    public static final int[] RES_ARR_U2 = new int[]{16842755, 16842960, 16842961};
    /**
     * Equals RES_ARR_U2 without its middle entry. Position 0 reads 16842755 in both arrays, while
     * position 2, valid in RES_ARR_U2, throws here.
     */
    public static final int[] RES_ARR_V2 = new int[]{16842755, 16842961};
    public static final int[] RES_ARR_W2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] RES_ARR_X2 = new int[]{16843173, 16844052};
    public static final int[] RES_ARR_Y2 = new int[]{2130968632, 2130968687, 2130968709, 2130968892, 2130968913, 2130969142, 2130969143, 2130969144, 2130969145, 2130969443, 2130969522, 2130969523, 2130969524, 2130969837};
    /**
     * Its seven ids are positions 14 to 20 of RES_ARR_Y, so an id at position k here sits at
     * position k + 14 there; for example, 2130969445 is at 3 here and at 17 in RES_ARR_Y.
     */
    public static final int[] RES_ARR_Z2 = new int[]{2130969300, 2130969301, 2130969302, 2130969445, 2130969447, 2130969448, 2130969451};
    public static final int[] RES_ARR_a3 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968915, 2130969100, 2130969414, 2130969416, 2130969811, 2130969813, 2130969815};
    /**
     * Holds 21 ids and matches RES_ARR_d3 through position 15 (2130969815). After that this array
     * runs from 2130969839 to 2130969843 while RES_ARR_d3 runs from 2130969838 to 2130969842, so
     * 2130969839 is at 16 here and at 17 there.
     */
    public static final int[] RES_ARR_b3 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968915, 2130969100, 2130969414, 2130969416, 2130969813, 2130969815, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843};
    public static final int[] RES_ARR_c3 = new int[]{2130968915, 2130968961, 2130969100, 2130969191, 2130969416, 2130969460, 2130969462, 2130969463, 2130969464, 2130969465, 2130969579, 2130969813};
    /**
     * 21 ids; position 20 reads 2130969842 here, while RES_ARR_b3, of the same length, reads
     * 2130969843 at that position.
     */
    public static final int[] RES_ARR_d3 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968915, 2130969100, 2130969414, 2130969416, 2130969813, 2130969815, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842};
    public static final int[] RES_ARR_e3 = new int[]{2130969100, 2130969416, 2130969417, 2130969418, 2130969433, 2130969435, 2130969436, 2130969817, 2130969818, 2130969819, 2130969832, 2130969833, 2130969834};
    /**
     * Does not contain 2130969243, which RES_ARR_c2 holds, so from that point on the shared ids
     * sit one position lower here than the plain run would suggest.
     */
    public static final int[] RES_ARR_f3 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968672, 2130968673, 2130968674, 2130968746, 2130968873, 2130968874, 2130969104, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969267, 2130969272, 2130969352, 2130969356, 2130969363, 2130969367};
    public static final int[] RES_ARR_g3 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968950, 2130968955, 2130969357, 2130969562};
    public static final int[] RES_ARR_h3 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] RES_ARR_i3 = new int[]{2130969146, 2130969150};
    public static final int[] RES_ARR_j3 = new int[]{16843436, 16843437};
    public static final int[] RES_ARR_k3 = new int[]{2130968656, 2130968657, 2130968658, 2130968659};
    public static final int[] RES_ARR_l3 = new int[]{2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308};
    public static final int[] RES_ARR_m3 = new int[]{16843296, 16843916, 2130969571, 2130969572, 2130969573, 2130969574};
    public static final int[] RES_ARR_t3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664, 2130968901, 2130968983, 2130969127, 2130969129, 2130969130, 2130969131, 2130969134, 2130969135, 2130969520, 2130969545, 2130969553, 2130969620, 2130969621, 2130969786};
    public static final int[] RES_ARR_O3 = new int[]{16842766, 2130968752, 2130969542, 2130969578};
    public static final int[] RES_ARR_T3 = new int[]{16843277, 2130968926, 2130968927, 2130968928, 2130968929, 2130969430, 2130969505, 2130969855, 2130969856, 2130969857};
    public static final int[] RES_ARR_c4 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969163, 2130969175, 2130969176, 2130969183, 2130969184, 2130969188};
    public static final int[] RES_ARR_n4 = new int[]{16843237, 2130968730, 2130968754, 2130968756, 2130968757, 2130968758, 2130968759, 2130969520, 2130969545, 2130969553, 2130969611, 2130969620, 2130969621};
    public static final int[] RES_ARR_o4 = new int[]{16843015, 2130968715, 2130968717, 2130968719, 2130968720, 2130968725, 2130968745, 2130968761, 2130969004, 2130969011, 2130969825};
    public static final int[] RES_ARR_z4 = new int[]{2130969612, 2130969613};
    public static final int[] RES_ARR_A4 = new int[]{2130968951, 2130968953, 2130968954, 2130968956, 2130969199};
    /**
     * 2130969825 is its second id, position 1. It is also the only id of RES_ARR_D6, at position
     * 0, and the last id of RES_ARR_o4, at position 10. 2130968725 is at 0 here, 2 in RES_ARR_b2
     * and 5 in RES_ARR_o4.
     */
    public static final int[] RES_ARR_B4 = new int[]{2130968725, 2130969825};
    /**
     * This pair of ids recurs inside other arrays at other positions: positions 7 and 8 in
     * RES_ARR_d6, 6 and 7 in RES_ARR_e6, and 8 and 9 in RES_ARR_m6.
     */
    public static final int[] RES_ARR_E4 = new int[]{2130969545, 2130969553};
    public static final int[] RES_ARR_H4 = new int[]{2130969750, 2130969751, 2130969752, 2130969804, 2130969805, 2130969806};
    /**
     * Same length and last two ids as RES_ARR_M4; the two arrays differ only at position 0, so
     * positions 1 and 2 read the same values from either.
     */
    public static final int[] RES_ARR_I4 = new int[]{16843958, 16844159, 2130969277};
    public static final int[] RES_ARR_M4 = new int[]{16842804, 16844159, 2130969277};
    public static final int[] RES_ARR_Q4 = new int[]{2130968796, 2130969192};
    public static final int[] RES_ARR_R4 = new int[]{2130969296, 2130969298, 2130969423, 2130969629, 2130969772};
    public static final int[] RES_ARR_X4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Contains every id of RES_ARR_X4 except 16843232. Its first entry, 16842754, comes before
     * them, so 16842766 is at position 1 here but at position 0 in RES_ARR_X4.
     */
    public static final int[] RES_ARR_Y4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968631, 2130968877, 2130969134, 2130969135, 2130969432, 2130969560, 2130969794};
    public static final int[] RES_ARR_Z4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969493, 2130969622};
    public static final int[] RES_ARR_a5 = new int[]{2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373};
    public static final int[] RES_ARR_b5 = new int[]{2130968634, 2130968637, 2130968961, 2130969413, 2130969415, 2130969460, 2130969498, 2130969499, 2130969500, 2130969813};
    public static final int[] RES_ARR_c5 = new int[]{2130969434, 2130969437};
    public static final int[] RES_ARR_d5 = new int[]{2130968640, 2130968914, 2130969201, 2130969374, 2130969414, 2130969564};
    public static final int[] RES_ARR_e5 = new int[]{2130968930, 2130969202};
    public static final int[] RES_ARR_f5 = new int[]{2130969678, 2130969679, 2130969680};
    public static final int[] RES_ARR_g5 = new int[]{16843093, 16843097, 16843173, 2130969299, 2130969545};
    public static final int[] RES_ARR_m5 = new int[]{2130968663, 2130968983, 2130969161, 2130969162, 2130969167, 2130969168, 2130969172, 2130969173, 2130969174, 2130969186, 2130969187, 2130969188, 2130969197, 2130969358};
    public static final int[] RES_ARR_B5 = new int[]{2130969107, 2130969170, 2130969360, 2130969445, 2130969451};
    public static final int[] RES_ARR_C5 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968693, 2130968953, 2130968954, 2130968972, 2130968983, 2130969107, 2130969162, 2130969164, 2130969166, 2130969167, 2130969168, 2130969169, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969185, 2130969188, 2130969189, 2130969358, 2130969545, 2130969553, 2130969623, 2130969624, 2130969625, 2130969626, 2130969795};
    public static final int[] RES_ARR_D5 = new int[]{2130968793, 2130969677};
    public static final int[] RES_ARR_E5 = new int[]{2130968645, 2130968958, 2130968959, 2130968960, 2130969276, 2130969348, 2130969355, 2130969419, 2130969428, 2130969439, 2130969521, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969796, 2130969797, 2130969798};
    public static final int[] RES_ARR_F5 = new int[]{16843126, 16843465, 2130969442};
    public static final int[] RES_ARR_G5 = new int[]{2130969608};
    public static final int[] RES_ARR_H5 = new int[]{16842972, 16843551, 2130969243, 2130969414, 2130969835};
    /**
     * A single id, 2130969331, which is position 1 of RES_ARR_u1; only position 0 can be read
     * here.
     */
    public static final int[] RES_ARR_I5 = new int[]{2130969331};
    public static final int[] RES_ARR_K5 = new int[]{2130969365, 2130969827};
    public static final int[] RES_ARR_L5 = new int[]{2130969444, 2130969450};
    public static final int[] RES_ARR_M5 = new int[]{16842948, 16842987, 16842993, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969203, 2130969519, 2130969584, 2130969599};
    public static final int[] RES_ARR_N5 = new int[]{2130969155};
    public static final int[] RES_ARR_O5 = new int[]{2130968682};
    public static final int[] RES_ARR_Q5 = new int[]{16842804, 16843087, 16843088, 2130968931, 2130968933, 2130968983, 2130969097, 2130969115, 2130969423, 2130969620, 2130969621, 2130969770};
    public static final int[] RES_ARR_R5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636, 2130968647, 2130968798, 2130968867, 2130968932, 2130969103, 2130969107, 2130969115, 2130969136, 2130969200, 2130969501, 2130969502, 2130969530, 2130969531, 2130969532, 2130969627, 2130969636, 2130969824, 2130969836};
    public static final int[] RES_ARR_S5 = new int[]{2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906};
    public static final int[] RES_ARR_d6 = new int[]{2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130969545, 2130969553, 2130969620, 2130969621};
    public static final int[] RES_ARR_e6 = new int[]{16843039, 16843040, 16843840, 2130968663, 2130968677, 2130968895, 2130969545, 2130969553};
    public static final int[] RES_ARR_k6 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969105, 2130969106, 2130969195, 2130969196, 2130969366, 2130969748, 2130969749, 2130969753, 2130969754, 2130969755, 2130969759, 2130969760, 2130969761, 2130969765, 2130969766, 2130969767, 2130969800, 2130969801, 2130969802, 2130969807};
    public static final int[] RES_ARR_l6 = new int[]{2130969581, 2130969582, 2130969583};
    public static final int[] RES_ARR_m6 = new int[]{16843039, 2130968612, 2130968638, 2130968660, 2130968663, 2130968664, 2130968983, 2130969349, 2130969545, 2130969553};
    public static final int[] RES_ARR_x6 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969477};
    public static final int[] RES_ARR_y6 = new int[]{16842960, 2130968875};
    /**
     * Content-equal to RES_ARR_h but a distinct object, so the two can be changed or compared by
     * reference independently.
     */
    public static final int[] RES_ARR_z6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its only id, 16843161, is position 0 of RES_ARR_j and position 1 of RES_ARR_i.
     */
    public static final int[] RES_ARR_A6 = new int[]{16843161};
    public static final int[] RES_ARR_B6 = new int[]{2130968934};
    public static final int[] RES_ARR_C6 = new int[]{16843044, 16843045, 16843074, 2130969566, 2130969592, 2130969640, 2130969641, 2130969645, 2130969756, 2130969757, 2130969758, 2130969799, 2130969809, 2130969810};
    /**
     * Only position 0 can be read, and it gives the same id that closes RES_ARR_o4 and RES_ARR_B4.
     */
    public static final int[] RES_ARR_D6 = new int[]{2130969825};
    public static final int[] RES_ARR_E6 = new int[]{16842754, 16842994, 16843087};
    public static final int[] RES_ARR_F6 = new int[]{2130969648, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969671, 2130969672, 2130969674, 2130969675, 2130969676};
    public static final int[] RES_ARR_G6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969085, 2130969094, 2130969681, 2130969736};
    public static final int[] RES_ARR_U6 = new int[]{2130969731};
    /**
     * Holds exactly 72 ids, so positions 0 to 71 are valid: a read at 71 gives 2130969635, and a
     * read at 72 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] RES_ARR_W6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969012, 2130969013, 2130969016, 2130969109, 2130969110, 2130969111, 2130969112, 2130969118, 2130969119, 2130969120, 2130969121, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969470, 2130969471, 2130969472, 2130969490, 2130969491, 2130969492, 2130969545, 2130969553, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969633, 2130969634, 2130969635};
    public static final int[] RES_ARR_p8 = new int[]{16842804, 2130968999, 2130969000};
    public static final int[] RES_ARR_t8 = new int[]{16842927, 16843072, 2130968716, 2130968806, 2130968807, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130969295, 2130969297, 2130969350, 2130969358, 2130969421, 2130969422, 2130969477, 2130969628, 2130969630, 2130969631, 2130969771, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969782, 2130969783};
    public static final int[] RES_ARR_u8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968663};
    public static final int[] RES_ARR_v8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969811};
    public static final int[] RES_ARR_w8 = new int[]{16842960, 2130968653, 2130968871, 2130968872, 2130968977, 2130969202, 2130969411, 2130969460, 2130969600, 2130969812, 2130969814};
    public static final int[] RES_ARR_x8 = new int[]{2130968875, 2130969514, 2130969515, 2130969516, 2130969517};
    public static final int[] RES_ARR_y8 = new int[]{16842752, 16842970, 2130969446, 2130969449, 2130969746};
    public static final int[] RES_ARR_z8 = new int[]{16842964, 2130968663, 2130968664};
    /**
     * Its single id, 16842948, also opens RES_ARR_c2, RES_ARR_d2, RES_ARR_f2, RES_ARR_f3 and
     * RES_ARR_M5, and sits at position 1 of RES_ARR_g3.
     */
    public static final int[] RES_ARR_A8 = new int[]{16842948};
    /**
     * Holds three ids at positions 0 to 2. 16842960 is also position 0 of RES_ARR_i, RES_ARR_y6
     * and RES_ARR_w8, but position 1 of RES_ARR_U2 and RES_ARR_X4, so the position read must match
     * the array.
     */
    public static final int[] RES_ARR_B8 = new int[]{16842960, 16842994, 16842995};

    /**
     * A compile-time constant, so javac copies its value 1 into every class that reads it.
     * Changing it here reaches such a class only after that class is recompiled, and reading it
     * does not run this class's static initialization.
     */
    public static final int RES_A1 = 1;
    public static final int RES_A2 = 4;
    public static final int RES_A3 = 6;
    public static final int RES_A5 = 13;
    /**
     * Starts the run RES_A7 to RES_Z7, which rises by one from 29 to 54 in name order. RES_a8 then
     * continues at 55.
     */
    public static final int RES_A7 = 29;
    /**
     * Holds 0, as do RES_C4, RES_F4, RES_G, RES_V, RES_Z and many other names here. Equal values
     * are legal, but two names with the same value cannot both label cases in one switch, because
     * Java rejects duplicate case labels.
     */
    public static final int RES_B0 = 0;
    public static final int RES_B1 = 2;
    public static final int RES_B2 = 5;
    public static final int RES_B3 = 7;
    public static final int RES_B7 = 30;
    public static final int RES_C0 = 1;
    public static final int RES_C1 = 3;
    public static final int RES_C2 = 6;
    public static final int RES_C3 = 8;
    public static final int RES_C4 = 0;
    public static final int RES_C7 = 31;
    /**
     * The upper-case run ending in 0 goes RES_B0 0, RES_C0 1, then RES_D0 3, so no name in that
     * run holds 2. From here it climbs by one to RES_Z0 at 25.
     */
    public static final int RES_D0 = 3;
    public static final int RES_D1 = 4;
    public static final int RES_D2 = 7;
    public static final int RES_D3 = 9;
    public static final int RES_D4 = 1;
    public static final int RES_D7 = 32;
    public static final int RES_E0 = 4;
    public static final int RES_E1 = 5;
    public static final int RES_E2 = 8;
    public static final int RES_E3 = 10;
    public static final int RES_E7 = 33;
    public static final int RES_F0 = 5;
    public static final int RES_F1 = 6;
    public static final int RES_F2 = 9;
    public static final int RES_F3 = 11;
    public static final int RES_F4 = 0;
    public static final int RES_F7 = 34;
    public static final int RES_G = 0;
    public static final int RES_G0 = 6;
    public static final int RES_G1 = 7;
    public static final int RES_G2 = 10;
    public static final int RES_G3 = 12;
    public static final int RES_G4 = 1;
    public static final int RES_G7 = 35;
    public static final int RES_H = 1;
    public static final int RES_H0 = 7;
    public static final int RES_H1 = 8;
    public static final int RES_H2 = 11;
    public static final int RES_H3 = 13;
    public static final int RES_H6 = 0;
    public static final int RES_H7 = 36;
    public static final int RES_I = 2;
    public static final int RES_I0 = 8;
    public static final int RES_I1 = 9;
    public static final int RES_I2 = 12;
    public static final int RES_I3 = 14;
    public static final int RES_I6 = 1;
    public static final int RES_I7 = 37;
    public static final int RES_J = 3;
    public static final int RES_J0 = 9;
    public static final int RES_J1 = 10;
    /**
     * RES_J2 and RES_J3 both hold 15, and RES_K2 and RES_K3 both hold 16. Reading RES_ARR_a at 15
     * gives 2130969122, while any array with 15 or fewer entries, such as the 9-entry RES_ARR_k,
     * throws.
     */
    public static final int RES_J2 = 15;
    public static final int RES_J3 = 15;
    public static final int RES_J4 = 0;
    public static final int RES_J5 = 0;
    public static final int RES_J6 = 2;
    public static final int RES_J7 = 38;
    public static final int RES_K = 4;
    public static final int RES_K0 = 10;
    public static final int RES_K1 = 11;
    public static final int RES_K2 = 16;
    public static final int RES_K3 = 16;
    public static final int RES_K4 = 1;
    public static final int RES_K6 = 3;
    public static final int RES_K7 = 39;
    public static final int RES_L = 5;
    public static final int RES_L0 = 11;
    public static final int RES_L1 = 12;
    /**
     * Follows RES_K3 at 16, so 17 and 18 are skipped in this run. Position 19 exists only in
     * arrays with at least 20 entries.
     */
    public static final int RES_L3 = 19;
    public static final int RES_L4 = 2;
    public static final int RES_L6 = 4;
    public static final int RES_L7 = 40;
    public static final int RES_M = 6;
    public static final int RES_M0 = 12;
    public static final int RES_M1 = 13;
    public static final int RES_M2 = 0;
    public static final int RES_M3 = 20;
    public static final int RES_M6 = 5;
    public static final int RES_M7 = 41;
    public static final int RES_N = 7;
    public static final int RES_N0 = 13;
    public static final int RES_N1 = 14;
    public static final int RES_N3 = 21;
    public static final int RES_N4 = 0;
    public static final int RES_N6 = 6;
    public static final int RES_N7 = 42;
    public static final int RES_O = 8;
    public static final int RES_O0 = 14;
    public static final int RES_O1 = 15;
    public static final int RES_O4 = 1;
    public static final int RES_O6 = 7;
    public static final int RES_O7 = 43;
    public static final int RES_P = 9;
    public static final int RES_P0 = 15;
    public static final int RES_P1 = 16;
    public static final int RES_P3 = 0;
    public static final int RES_P4 = 2;
    public static final int RES_P5 = 0;
    public static final int RES_P6 = 8;
    public static final int RES_P7 = 44;
    public static final int RES_Q = 10;
    public static final int RES_Q0 = 16;
    public static final int RES_Q1 = 17;
    public static final int RES_Q3 = 1;
    public static final int RES_Q6 = 9;
    public static final int RES_Q7 = 45;
    public static final int RES_R = 11;
    public static final int RES_R0 = 17;
    public static final int RES_R1 = 18;
    public static final int RES_R2 = 0;
    public static final int RES_R3 = 2;
    public static final int RES_R6 = 10;
    public static final int RES_R7 = 46;
    public static final int RES_S0 = 18;
    public static final int RES_S1 = 19;
    public static final int RES_S2 = 1;
    public static final int RES_S3 = 3;
    public static final int RES_S4 = 0;
    /**
     * RES_S6 is 12 after RES_R6 at 10, and RES_T6 is 14; this run skips 11 and 13.
     */
    public static final int RES_S6 = 12;
    public static final int RES_S7 = 47;
    public static final int RES_T0 = 19;
    public static final int RES_T1 = 20;
    public static final int RES_T2 = 2;
    public static final int RES_T4 = 1;
    public static final int RES_T5 = 0;
    public static final int RES_T6 = 14;
    public static final int RES_T7 = 48;
    public static final int RES_U0 = 20;
    public static final int RES_U1 = 21;
    public static final int RES_U3 = 1;
    public static final int RES_U4 = 2;
    public static final int RES_U5 = 1;
    public static final int RES_U7 = 49;
    public static final int RES_V = 0;
    public static final int RES_V0 = 21;
    public static final int RES_V1 = 22;
    public static final int RES_V3 = 2;
    public static final int RES_V4 = 3;
    public static final int RES_V5 = 2;
    public static final int RES_V6 = 0;
    public static final int RES_V7 = 50;
    public static final int RES_W = 1;
    public static final int RES_W0 = 22;
    public static final int RES_W1 = 23;
    public static final int RES_W3 = 3;
    public static final int RES_W4 = 4;
    public static final int RES_W5 = 3;
    public static final int RES_W7 = 51;
    public static final int RES_X = 2;
    public static final int RES_X0 = 23;
    public static final int RES_X3 = 4;
    public static final int RES_X5 = 4;
    public static final int RES_X6 = 0;
    public static final int RES_X7 = 52;
    public static final int RES_Y0 = 24;
    /**
     * The upper-case run ending in 1 stops at RES_W1 with 23; RES_Y1 and RES_Z1 begin again at 0
     * and 1.
     */
    public static final int RES_Y1 = 0;
    public static final int RES_Y3 = 6;
    public static final int RES_Y5 = 5;
    public static final int RES_Y6 = 1;
    public static final int RES_Y7 = 53;
    public static final int RES_Z = 0;
    public static final int RES_Z0 = 25;
    public static final int RES_Z1 = 1;
    public static final int RES_Z3 = 7;
    public static final int RES_Z5 = 6;
    public static final int RES_Z6 = 2;
    public static final int RES_Z7 = 54;
    public static final int RES_a0 = 1;
    public static final int RES_a1 = 26;
    public static final int RES_a4 = 8;
    public static final int RES_a6 = 7;
    /**
     * The lower-case run ending in 7 begins here at 3 and rises by one per name to RES_z7 at 28,
     * which leads straight into RES_A7 at 29.
     */
    public static final int RES_a7 = 3;
    public static final int RES_a8 = 55;
    public static final int RES_b0 = 2;
    public static final int RES_b1 = 27;
    public static final int RES_b4 = 9;
    public static final int RES_b6 = 8;
    public static final int RES_b7 = 4;
    public static final int RES_b8 = 56;
    public static final int RES_c0 = 3;
    public static final int RES_c1 = 28;
    public static final int RES_c6 = 9;
    public static final int RES_c7 = 5;
    public static final int RES_c8 = 57;
    public static final int RES_d0 = 4;
    public static final int RES_d1 = 29;
    public static final int RES_d4 = 0;
    public static final int RES_d7 = 6;
    public static final int RES_d8 = 58;
    public static final int RES_e0 = 5;
    public static final int RES_e1 = 30;
    public static final int RES_e4 = 1;
    public static final int RES_e7 = 7;
    public static final int RES_e8 = 59;
    public static final int RES_f0 = 6;
    public static final int RES_f1 = 31;
    public static final int RES_f4 = 2;
    public static final int RES_f6 = 2;
    public static final int RES_f7 = 8;
    /**
     * Jumps from RES_e8 at 59 to 62, so no name in this run holds 60 or 61.
     */
    public static final int RES_f8 = 62;
    public static final int RES_g0 = 7;
    public static final int RES_g1 = 32;
    public static final int RES_g4 = 3;
    public static final int RES_g6 = 3;
    public static final int RES_g7 = 9;
    public static final int RES_g8 = 63;
    public static final int RES_h0 = 8;
    public static final int RES_h1 = 33;
    public static final int RES_h4 = 4;
    public static final int RES_h5 = 0;
    public static final int RES_h6 = 4;
    public static final int RES_h7 = 10;
    public static final int RES_h8 = 64;
    public static final int RES_i0 = 9;
    public static final int RES_i1 = 34;
    public static final int RES_i4 = 5;
    public static final int RES_i5 = 1;
    public static final int RES_i6 = 5;
    public static final int RES_i7 = 11;
    public static final int RES_i8 = 65;
    public static final int RES_j0 = 10;
    public static final int RES_j1 = 35;
    public static final int RES_j4 = 6;
    public static final int RES_j5 = 2;
    public static final int RES_j6 = 6;
    public static final int RES_j7 = 12;
    public static final int RES_j8 = 66;
    public static final int RES_k0 = 11;
    public static final int RES_k1 = 36;
    public static final int RES_k4 = 7;
    public static final int RES_k5 = 3;
    public static final int RES_k7 = 13;
    public static final int RES_k8 = 67;
    public static final int RES_l = 0;
    public static final int RES_l0 = 12;
    public static final int RES_l1 = 37;
    public static final int RES_l4 = 8;
    public static final int RES_l5 = 4;
    public static final int RES_l7 = 14;
    public static final int RES_l8 = 68;
    public static final int RES_m = 1;
    public static final int RES_m0 = 13;
    /**
     * Follows RES_l1 at 37, so 38 is skipped in this run; RES_J7 is the name that holds 38.
     */
    public static final int RES_m1 = 39;
    public static final int RES_m2 = 0;
    public static final int RES_m4 = 9;
    public static final int RES_m7 = 15;
    public static final int RES_m8 = 69;
    public static final int RES_n = 2;
    public static final int RES_n0 = 14;
    public static final int RES_n1 = 40;
    public static final int RES_n2 = 2;
    public static final int RES_n3 = 0;
    public static final int RES_n5 = 0;
    public static final int RES_n6 = 0;
    public static final int RES_n7 = 16;
    public static final int RES_n8 = 70;
    public static final int RES_o = 3;
    public static final int RES_o0 = 15;
    public static final int RES_o1 = 41;
    public static final int RES_o2 = 3;
    public static final int RES_o3 = 1;
    public static final int RES_o5 = 1;
    public static final int RES_o6 = 1;
    public static final int RES_o7 = 17;
    /**
     * The largest position value in this class. Read against RES_ARR_W6, which has exactly 72
     * entries, it gives that array's last id, while against a 29-entry array such as RES_ARR_a it
     * throws.
     */
    public static final int RES_o8 = 71;
    public static final int RES_p = 4;
    public static final int RES_p0 = 16;
    public static final int RES_p2 = 4;
    public static final int RES_p3 = 2;
    public static final int RES_p4 = 0;
    public static final int RES_p5 = 2;
    public static final int RES_p6 = 2;
    public static final int RES_p7 = 18;
    public static final int RES_q = 5;
    public static final int RES_q0 = 17;
    public static final int RES_q2 = 5;
    public static final int RES_q3 = 3;
    public static final int RES_q4 = 1;
    public static final int RES_q5 = 3;
    public static final int RES_q6 = 3;
    public static final int RES_q7 = 19;
    /**
     * After RES_o8 at 71 the names ending in 8 start over: RES_q8 0, RES_r8 1 and RES_s8 2.
     */
    public static final int RES_q8 = 0;
    public static final int RES_r = 6;
    public static final int RES_r0 = 18;
    public static final int RES_r2 = 6;
    public static final int RES_r3 = 4;
    public static final int RES_r4 = 2;
    public static final int RES_r5 = 4;
    public static final int RES_r6 = 4;
    public static final int RES_r7 = 20;
    public static final int RES_r8 = 1;
    public static final int RES_s = 7;
    public static final int RES_s0 = 19;
    public static final int RES_s1 = 0;
    public static final int RES_s3 = 5;
    public static final int RES_s4 = 3;
    public static final int RES_s5 = 5;
    public static final int RES_s6 = 5;
    public static final int RES_s7 = 21;
    public static final int RES_s8 = 2;
    public static final int RES_t = 8;
    public static final int RES_t0 = 20;
    public static final int RES_t1 = 1;
    public static final int RES_t2 = 0;
    public static final int RES_t4 = 4;
    public static final int RES_t5 = 6;
    public static final int RES_t6 = 6;
    public static final int RES_t7 = 22;
    public static final int RES_u0 = 21;
    public static final int RES_u2 = 1;
    public static final int RES_u3 = 0;
    /**
     * Jumps from RES_t4 at 4 to 6, so 5 is skipped in this lower-case run, which then rises by one
     * to RES_y4 at 10.
     */
    public static final int RES_u4 = 6;
    public static final int RES_u5 = 7;
    public static final int RES_u6 = 7;
    public static final int RES_u7 = 23;
    /**
     * Follows RES_u0 at 21, so 22 is skipped; RES_W0 holds 22 in the upper-case run.
     */
    public static final int RES_v0 = 23;
    public static final int RES_v1 = 0;
    public static final int RES_v3 = 1;
    public static final int RES_v4 = 7;
    public static final int RES_v5 = 8;
    public static final int RES_v6 = 8;
    public static final int RES_v7 = 24;
    public static final int RES_w = 0;
    public static final int RES_w1 = 1;
    public static final int RES_w2 = 0;
    public static final int RES_w3 = 2;
    public static final int RES_w4 = 8;
    public static final int RES_w5 = 9;
    public static final int RES_w6 = 9;
    public static final int RES_w7 = 25;
    public static final int RES_x = 1;
    public static final int RES_x1 = 2;
    public static final int RES_x2 = 1;
    public static final int RES_x3 = 3;
    public static final int RES_x4 = 9;
    public static final int RES_x5 = 10;
    public static final int RES_x7 = 26;
    public static final int RES_y = 2;
    public static final int RES_y2 = 2;
    public static final int RES_y3 = 4;
    public static final int RES_y4 = 10;
    public static final int RES_y5 = 11;
    public static final int RES_y7 = 27;
    public static final int RES_z1 = 0;
    public static final int RES_z2 = 3;
    public static final int RES_z3 = 5;
    public static final int RES_z5 = 12;
    /**
     * Closes the constants. Every position value in the class lies between 0 and 71, so none is
     * negative, and each fits only arrays longer than its value.
     */
    public static final int RES_z7 = 28;
}
