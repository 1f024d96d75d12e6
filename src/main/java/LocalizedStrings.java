/**
 * Holds fixed Russian-language string tables as public static arrays: labels is filled inline, and
 * messages is filled once in the static initializer.
 */
public final class LocalizedStrings {
    /**
     * Eight entries, indexes 0 to 7; final fixes only the array reference, so its elements can
     * still be reassigned.
     */
    public static final String[] labels = {
        "Основной",
        "Поддержка",
        "Заместитель",
        "Помощь",
        "Страна",
        "Фестиваль",
        "Уровень",
        "Кольцо",
    };

    /**
     * Blank final: the static block must assign it exactly once, here to five entries, indexes 0
     * to 4.
     */
    public static final String[] messages;

    static {
        // Built but never stored or used
        String[] actions = {
            "Говорить",
            "Shaguai",
            "Собирать",
            "Получать",
            "Поиск",
            "Захват",
            "Уничтожить",
            "Эскорт",
        };

        messages = new String[]{
            "Незаконченный",
            "Достигать",
            "Была передана",
            "Провал",
            "Сдать",
        };

        // Built but never stored or used
        String[] hints = {
            "Мастер группы",
            "Места для NPC",
        };
    }

}
