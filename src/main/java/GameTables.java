/**
 * Holds fixed lookup data as static arrays. The data covers display strings in Russian for
 * elements, classes, equipment slots, chat channels, action labels, relations and moods, plus RGB
 * colour values and small index tables that map between slot numberings. Everything is filled
 * once, when the class is first initialized, either in field initializers or in the static block.
 * Most fields are final references, but the arrays themselves can still be written by any caller.
 * matchesAny is the only method: it reads the private bitTable to test whether a list of codes
 * hits the cell chosen by the two nibbles of a mask byte.
 */
public final class GameTables {

    /**
     * Six names paired by index with the six colours in elementColors; the last entry pairs an
     * empty name with white.
     */
    public static final String[] elementNames = {
            "Золото", "Дерево", "Вода", "Огонь", "Земля", ""
    };

    public static final int[] elementColors = {
            0xFFF000, 0x3EBC22, 0x00B4D6, 0xFF7000, 0xD37E2A, 0xFFFFFF
    };

    /**
     * Four entries, each holding two triples of shorts; codes below also has four entries.
     */
    public static final short[][][] shortTriples = {
            {{239, -1, 87}, {238, 86, 87}},
            {{31, -1, 87},  {26, 86, 87}},
            {{47, -1, 87},  {43, 86, 87}},
            {{47, -1, 87},  {43, 86, 87}}
    };

    public static final String[] codes = {"9002", "9001", "9000", "9000"};

    /**
     * Eight RGB values. Slot 6 holds -1 rather than a colour, and slot 7 takes whatever value
     * GameData.colorSlate has when this class initializes.
     */
    public static final int[] paletteColors = {
            0xFFFFFF, 0x1EFF00, 0x0070DD, 0xA335EE,
            0xFF0000, 0xFFA500, -1, GameData.colorSlate
    };

    public static final String[] genderNames = {"Мужчина", "Женщина"};

    public static final byte[][] stateTable;
    public static final byte[][] elementTable;
    public static final String[] classNames;
    public static final String[] statusTexts;
    public static final String[] bodyParts;
    public static final byte[] equipSlots;
    public static final byte[] slotMapping;
    public static final byte[] slotOrder;
    public static final byte[] slotOrderShort;
    private static byte[][][] bitTable;
    public static final String[] weaponNames;
    public static final String[] armorSlots;
    public static final String[] materialNames;
    public static final String[] heroNames;
    public static final String[] storyText;
    public static final String[] chatTags;
    public static String[] unusedLabels;
    public static final String[] actionLabels;
    static String[] battleModes;
    public static final String[][] relations;
    public static final byte[] flags;
    public static final short[] itemIds;
    public static final int[] levelColors;
    public static final String[] leaderRoles;
    public static final String[] gradeNames;
    public static final int[] rarityColors;
    public static final int[] backgroundColors;
    public static final String[] moodNames;

    static {
        // Allocating [55][2] zero-fills every row, so any index not set below reads as {0, 0}. The
        // assignments replace whole rows rather than writing into the zeroed ones.
        byte[][] st = new byte[55][2];
        st[7]  = new byte[]{2, 1};
        st[8]  = new byte[]{2, 1};
        st[9]  = new byte[]{2, 1};
        st[10] = new byte[]{2, 1};
        st[11] = new byte[]{2, 1};
        st[12] = new byte[]{2, 1};
        st[13] = new byte[]{1, 0};
        st[15] = new byte[]{1, 0};
        st[19] = new byte[]{1, 1};
        st[22] = new byte[]{0, 1};
        st[30] = new byte[]{1, 0};
        st[33] = new byte[]{0, 1};
        st[40] = new byte[]{2, 1};
        st[41] = new byte[]{2, 1};
        st[42] = new byte[]{2, 1};
        st[43] = new byte[]{2, 1};
        st[53] = new byte[]{0, 1};
        st[54] = new byte[]{0, 1};
        stateTable = st;

        // 27 rows of three bytes. The first byte matches the row index only up to row 13; after
        // that it jumps (row 14 holds 17, row 24 holds 16). Finding a row by that first value
        // therefore means scanning the rows, not indexing.
        byte[][] et = new byte[27][3];
        et[0]  = new byte[]{0, 1, 1};
        et[1]  = new byte[]{1, 1, 1};
        et[2]  = new byte[]{2, 1, 1};
        et[3]  = new byte[]{3, 1, 1};
        et[4]  = new byte[]{4, 1, 1};
        et[5]  = new byte[]{5, 0, 2};
        et[6]  = new byte[]{6, 0, 2};
        et[7]  = new byte[]{7, 2, 1};
        et[8]  = new byte[]{8, 2, 1};
        et[9]  = new byte[]{9, 2, 1};
        et[10] = new byte[]{10, 2, 1};
        et[11] = new byte[]{11, 2, 1};
        et[12] = new byte[]{12, 2, 1};
        et[13] = new byte[]{13, 0, 0};
        et[14] = new byte[]{17, 2, 1};
        et[15] = new byte[]{18, 2, 1};
        et[16] = new byte[]{28, 2, 1};
        et[17] = new byte[]{29, 2, 1};
        et[18] = new byte[]{36, 2, 1};
        et[19] = new byte[]{38, 2, 1};
        et[20] = new byte[]{40, 2, 1};
        et[21] = new byte[]{41, 2, 1};
        et[22] = new byte[]{42, 2, 1};
        et[23] = new byte[]{43, 2, 1};
        et[24] = new byte[]{16, 1, 1};
        et[25] = new byte[]{27, 1, 1};
        et[26] = new byte[]{26, 1, 1};
        elementTable = et;

        classNames = new String[]{"Вар", "Асасин", "Маг", "Шао-линь"};

        statusTexts = new String[]{
                "Белый установлены", "Зеленые загружена",
                "Blue загружена", "Эпический"
        };

        // Fourteen body-part names, indexed the same way as the fourteen entries of equipSlots and
        // slotOrder.
        bodyParts = new String[]{
                "Голова", "Грудь", "Нога", "Ноги", "Главное Hand",
                "Плечо", "Рука", "Пояс",
                "Звонок 0", "Кольцо 1", "Украшения 0", "Украшения 1",
                "Назад", "Прическа"
        };

        // For each of the 14 body-part indexes, gives a slot number, or -1 when that part has
        // none. slotMapping is its inverse: equipSlots[5] is 7 and slotMapping[7] is 5, and
        // equipSlots[12] is 9 and slotMapping[9] is 12.
        equipSlots = new byte[]{0, 1, 2, 3, 4, 7, 8, -1, -1, -1, -1, -1, 9, -1};
        // Entries 5 and 6 are -1 because no equipSlots entry holds 5 or 6. When a slot is added,
        // both arrays have to change together or the round trip breaks.
        slotMapping = new byte[]{0, 1, 2, 3, 4, -1, -1, 5, 6, 12};
        // Differs from slotOrderShort only by the trailing -1, which gives body part 13 no
        // position. Parts 8 and 9 share position 8, and parts 10 and 11 share position 9.
        slotOrder = new byte[]{0, 1, 2, 3, 4, 5, 7, 6, 8, 8, 9, 9, 10, -1};
        slotOrderShort = new byte[]{0, 1, 2, 3, 4, 5, 7, 6, 8, 8, 9, 9, 10};

        // Three groups of 6, 7 and 4 cells. matchesAny picks the group from the mask's low nibble
        // and the cell from its high nibble. A valid mask therefore keeps the low nibble at 0-2
        // and the high nibble below that group's size.
        bitTable = new byte[][][]{
                {{4}, {4}, {4}, {4}, {4}, {4}},
                {{0}, {1}, {2}, {3}, {6}, {7}, {5}},
                {{8, 9}, {10, 11}, {12}, {13}}
        };

        weaponNames = new String[]{
                "Нож", "Меч", "Ax", "Меч", "Flabellum", "Палочка"
        };

        armorSlots = new String[]{
                "Голова", "Грудь", "Нога", "Ноги", "Рука", "Пояс", "Плечо"
        };

        materialNames = new String[]{"ткань", "Кожа", "Повторно"};

        String[] mats = {
                "Драгоценный камень", "Строительные материалы и оборудование", "Закалка Фу",
                "Линг Zhu", "Сырой", "Перерыв в бурении", "Воскрешение",
                "Переработка материалов драгоценный камень",
                "Фу Бао конец", "Magic плавления материалов",
                "Magic сущность", "Сокровища Dan"
        };

        String[] unused = {"Положение", "Мобильный", "Смерть", "Танцы",
                "Пение", "Attack", "Производить"};

        byte[][] heroIdx = new byte[7][];
        heroIdx[0] = new byte[]{0, 1, 2};
        heroIdx[1] = new byte[]{3};
        heroIdx[2] = new byte[]{4};
        heroIdx[3] = new byte[]{5};
        heroIdx[4] = new byte[]{6, 7, 8};
        heroIdx[5] = new byte[]{9, 10, 11, 12, 13, 14, 15};
        heroIdx[6] = new byte[]{16, 17, 18, 19};

        heroNames = new String[]{
                "Ист-Бо-Хоу", "Количество Хоу", "Северо-Бо Хоу"
        };

        storyText = new String[]{
                "Восток и король Чжоу Бо Ху Цзян Wenhuan мести сестра отца, теперь намерена на сокращение Zhou запад, но не на первых отечественных и император колебался дилемма Jiangwen Хуан Сянь Цзя и солдаты ждут общей поддержки нового монарха скоро появляется.",
                "Три новых Хоу Бо Хоу Номер на E по самым младшим, старшим должностным лицом и, следовательно, глубоко подозреваемого, он также явно работы, раз есть глубокую популярность героя, что он немедленно уйти в отставку и лично Комиссии солдат в Chaoge спроса сообщили Фу Чжоу.",
                "ХоЧонБоHouhu север после ввода zhaoge живым или мертвым,и его брат ЧарльзХоу черный тигр Caozhou действующей национальной"
        };

        // Nine chat-channel tags in bracket form, the last a catch-all [?]; callers reach them by
        // position.
        chatTags = new String[]{"[Все]", "[л/с]", "[команда]", "[Клан]",
                "[мир]", "[Гос-во]", "[Район]", "[система]", "[?]"};

        // Labels reached by position only, so inserting one shifts every later label to a new
        // index; new entries belong at the end.
        actionLabels = new String[]{"Буровое оборудование", "Каменная мозаика", "обновлению",
                "Оборудование для укрепления", "Композиты обновлению",
                "Демонтаж оборудования", "И оборудования для создания",
                "Чат", "Продажа оружия", "Ремонт оборудования",
                "Сбыт зелья", "Продажа сырья", "Продажа мусора",
                "Отправлять", "Переплетные воскресение точки", "Я хочу купить",
                "Я продаю", "Лотерея", "Duijiang", "Доступ к копии",
                "Доступа к товарам", "Удалить", "Укреплять магия",
                "Ликвидация клана", "Новый клан ", "Управление кланом",
                "Обучение навыкам", "Заслуженный Exchange",
                "Государство война Зачисление", "Брак", "Развод",
                "Применение клан войны ", "Разорвать отношения между",
                "Хаяси", "Более опытные", "Magic магазин",
                "Получить зарплату", "Ведомости по заработной плате",
                "Зарплата Описание", "Страхование",
                "Получите дивиденды", "Страхование Примечание",
                "Продажа брони", "Продажа ювелирных изделий",
                "Строительство клана", "Исключен из Отдела ворот",
                "Rebel Отделом", "Обучение", "Мои товары", "Депозитарии",
                "Оценка премии", "Участие", "Отмена участия",
                "На арену", "Доступ на поле боя", "Торговля все белые установлены",
                "Откройте задачу ведения кольца", "Целевая пропустил",
                "Открыть задачу ведения кольцо", "Бурение перерывов обновления",
                "Магазин", "Назад", "Установка",
                "Рекомендуется получать зарплату,",
                "Регистрация Рекомендуем",
                "Рекомендуется одной детали заработной платы",
                "Получить записи награды", "Торговля все зеленые установлены",
                "Лечение", "Общие услуги", "Заправочное оборудование",
                "Присяжные присяжных", "Чтобы получить звание", "В новом",
                "Освобождение отношений", "Обыкновенные магазин волос",
                "Тонкие волоски магазин", "Gem"
        };

        byte[][] itemVis = new byte[41][];
        itemVis[0]  = new byte[]{-1};
        itemVis[1]  = new byte[]{-1};
        itemVis[2]  = new byte[]{-1};
        itemVis[3]  = new byte[]{-1};
        itemVis[4]  = new byte[]{-1};
        itemVis[5]  = new byte[]{7};
        itemVis[6]  = new byte[]{8, 9, 55};
        itemVis[7]  = new byte[]{1, 0};
        itemVis[8]  = new byte[]{3, 2};
        itemVis[9]  = new byte[]{6, 4};
        itemVis[10] = new byte[]{10};
        itemVis[11] = new byte[]{11};
        itemVis[12] = new byte[]{12};
        itemVis[13] = new byte[]{13};
        itemVis[14] = new byte[]{14};
        itemVis[15] = new byte[]{15, 16, 48, 49};
        itemVis[16] = new byte[]{50};
        itemVis[17] = new byte[]{19};
        itemVis[18] = new byte[]{20};
        itemVis[19] = new byte[]{22, 35};
        itemVis[20] = new byte[]{24, 25, 44, 26, 23, 31};
        itemVis[21] = new byte[]{27, 28};
        itemVis[22] = new byte[]{29, 30, 51, 52};
        itemVis[23] = new byte[]{32};
        itemVis[24] = new byte[]{33, 34, 45, 46, 47};
        itemVis[25] = new byte[]{36, 37, 38};
        itemVis[26] = new byte[]{39, 40, 41};
        itemVis[27] = new byte[]{42, 55};
        itemVis[28] = new byte[]{43, 55};
        itemVis[29] = new byte[]{53};
        itemVis[30] = new byte[]{54};
        itemVis[31] = new byte[]{56, 58, 57};
        itemVis[32] = new byte[]{60};
        itemVis[33] = new byte[]{-1};
        itemVis[34] = new byte[]{-1};
        itemVis[35] = new byte[]{-1};
        itemVis[36] = new byte[]{75, 76};
        itemVis[37] = new byte[]{68};
        itemVis[38] = new byte[]{62};
        itemVis[39] = new byte[]{66};
        itemVis[40] = new byte[0];

        battleModes = new String[]{"Копировать", "Battlefield", "Арена",
                "Клан война ", "Государство война"};

        // Four relation groups of 8, 5, 0 and 5 strings. Group 2 is an empty array, so any index
        // into relations[2] throws ArrayIndexOutOfBoundsException.
        relations = new String[][]{
                {"Друг", "Партнер", "Мастер", "Ученик", "Замужества",
                        "Супруги женаты", "GM", "Присяжный"},
                {"Черный список ", "Черный список", "456", "", ""},
                {},
                {"Враг", "123", "456", "", ""}
        };

        String[] titles = {"Присяжные Boss", "Присяжные второго ребенка",
                "Присяжные третьего ребенка", "Присяжные четвертым среди старших",
                "Пять присяжных", "Мастер", "Ученик", "Замужества",
                "Супруги женаты"};

        int[][] colorSets = {
                {0xFFFFFF, 0xFE05AA, 0x00FFCC, 0x00FFCC, 0xFE05AA, 0xFE05AA, 0x9D9D9D},
                {0xFFFF00, 0xFFFF00, 0x380018, 0x510028, 0x620032, 0x690037, 0x690037},
                {0xFFFF00, 0xFFC700},
                {0xFFFF00, 0xFFFF00, 0x380018, 0x510028, 0x620032, 0x690037, 0x690037},
                {0xFFC700, 0xFFFF00}
        };

        // Eight bytes in which positions 2 to 4 all hold 2; the rest equal their own index.
        flags = new byte[]{0, 1, 2, 2, 2, 5, 6, 7};

        itemIds = new short[]{2101, 2102, 2105, 2107, 2109, 2110, 2108, 2106,
                2100, 2097, 2098, 2099, 2103, 2104, 2111, 2119, 2114};

        // Eleven colours. Index 0 is 0 (black), and indexes 5 through 10 all repeat one value, so
        // any level from 5 up gets that colour.
        levelColors = new int[]{0, 0x1F0009, 0x380018, 0x510028, 0x620032,
                0x690037, 0x690037, 0x690037, 0x690037, 0x690037, 0x690037};

        int[][][] ranges = {
                {{104, 105, 106, 107, 83}, {108, 109, 110, 111, 83}},
                {{128, 129, 130, 131, 78}, {132, 133, 134, 135, 78}},
                {{152, 153, 154, 155, 81}, {156, 157, 158, 159, 81}},
                {{144, 145, 146, 147, 80}, {148, 149, 150, 151, 80}}
        };

        leaderRoles = new String[]{"Лидер", "Заместитель", "Элитные",
                "Bangzhong", "Студенческие Bangzhong", "Кляп"};

        String[] skillGroups = {"Общие навыки", "Талант квалификации", "Специальные навыки",
                "Оборудование Навыки", "Руны Навыки", "Magic мастерство", "NPC навыки"};

        // Six grade names, the same count as rarityColors and backgroundColors; indexes 1 and 2
        // carry the same text.
        gradeNames = new String[]{"Общий", "Отлично", "Отлично", "Эпический",
                "Перейти задачи", "Ni Тян"};

        // Six colours, one per entry of gradeNames.
        rarityColors = new int[]{0xFFFFFF, 0x00FF12, 0x0054FF, 0xB400FF, 0xF99600, 0xFF0600};
        backgroundColors = new int[]{0x21255C, 0x21255C, 0xFFA200, 0xFFFFFF, 0x222A5C, 0xFFDE00};

        moodNames = new String[]{"Счастливый", "Возбужденный", "Спокойствие", "Тревожный",
                "Печальный", "Сердитый", "Сожаление", "Точный", "Очень", "Удачи",
                "Вне себя от радости", "Готовы неприятности", "Любимые повесить",
                "Daoxialiuren", "Я держу обиду", "Принужденный", "Неудачный год", "Шаг 1 убить"};
    }

    // True if codes is null or any code appears in the bitTable cell picked by the low and high nibbles of mask.
    public static final boolean matchesAny(byte[] codes, byte mask) {
        // A null list counts as a match for any mask. An empty array skips the loop and returns
        // false without reading bitTable at all, so even an out-of-range mask does not throw in
        // that case.
        if (codes == null) return true;
        for (int i = 0; i < codes.length; i++) {
            byte code = codes[i];
            // The & 0xF masks undo the byte's sign extension, so a negative mask still yields
            // nibbles 0-15. Example: mask 0x21 selects bitTable[1][2] = {2}, so codes {5, 2}
            // returns true on its second element. Mask 0x12 selects bitTable[2][1] = {10, 11}. A
            // low nibble above 2, or a high nibble past the group's size, throws
            // ArrayIndexOutOfBoundsException.
            byte[] row = bitTable[(mask & 0xF)][(mask >> 4) & 0xF];
            boolean found = false;
            for (int j = 0; j < row.length; j++) {
                if (code == row[j]) { found = true; break; }
            }
            // Stops at the first code found in the cell; if the current code is absent, the outer
            // loop moves on to the next code.
            if (found) return true;
        }
        return false;
    }
}
