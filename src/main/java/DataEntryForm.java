/*
 * Builds and handles a multi-purpose MIDP input form for the game client, where a numeric form
 * type picks the layout: chat, mail, registration, passwords, item search, auction prices, trade
 * money, counts and names. The constructors build the items, either through buildFields or through
 * their own switch, and every constructor registers the form as its own CommandListener.
 * commandAction branches first on which Command object fired and then on formType. On bad input it
 * calls owner.showMessage and returns with the form still open; otherwise it hands the values to
 * owner.client or owner state and usually calls owner.closeForm. For the search layout,
 * itemStateChanged and removeItems grow and shrink a chain of up to three extra ChoiceGroups from
 * the itemGroups table, and selectionDepth records how deep the chain goes for commandAction to
 * read; static GameScreen fields carry chat drafts between forms.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Chat forms of type 1 and 2 get their own command set, and every other type gets okCommand and
 * backCommand. Each branch of commandAction reads only the fields its own layout created. A type
 * whose layout leaves a field null must therefore never reach a branch that reads that field.
 */
public final class DataEntryForm extends Form implements CommandListener, ItemStateListener
{
    /**
     * Selects both the items built in the constructors and the branch taken in commandAction, so
     * both switches must agree on which fields each type creates. Types 9, 15, 18, 28, 29 and 33
     * are laid out by buildFields; the others are laid out by the five-argument constructor.
     */
    private int formType;
    /**
     * commandAction compares commands by identity. When a layout swaps in a relabelled OK Command,
     * the swap must happen before addCommand registers it, or the shown command would never match
     * this field.
     */
    private Command okCommand;
    private Command backCommand;
    private TextField primaryField;
    private TextField secondaryField;
    private TextField thirdField;
    private TextField fourthField;
    private TextField fifthField;
    private TextField sixthField;
    private TextField seventhField;
    /**
     * Reused across layouts: it holds the document type for type 16, the quality for type 9 and
     * the auction duration for type 15.
     */
    private ChoiceGroup primaryChoice;
    private ChoiceGroup availabilityChoice;
    /**
     * Head of the search cascade for type 9. subChoice, subSubChoice and subSubSubChoice are
     * appended after it at form indices 6, 7 and 8, and they are nulled again when removeItems
     * deletes them.
     */
    private ChoiceGroup classChoice;
    private ChoiceGroup subChoice;
    private ChoiceGroup subSubChoice;
    private ChoiceGroup subSubSubChoice;
    private final GameScreen owner;
    /**
     * When true, sending or backing out of a type 1 form also reopens owner screen 10 after the
     * form closes.
     */
    private boolean returnToMenu;
    /**
     * Set to 99 by every constructor and to -1 by disableFriendSelection.
     */
    private byte statusCode;
    /**
     * Static, so one value is shared by every instance. It is set only by the four-argument
     * constructor and is read as the upper bound by the type 18 count check.
     */
    private static int limit;
    /**
     * Chat channel for type 1: 0 is private with a recipient field, and 1 to 5 are the team and
     * group channels. It is also saved as GameScreen.savedChannel when the draft is parked.
     */
    private byte subType;
    private Command selectCommand;
    private final String[][] itemGroups;
    /**
     * Options for the availability choice: index 0 sets searchAvailableOnly to false, and index 1
     * sets it to true.
     */
    private final String[] flagOptions;
    /**
     * durationLabels and durationSeconds are parallel by index: 43200 s is 12 h, 86400 s is 24 h
     * and 172800 s is 48 h. The auction form shows the labels and stores the chosen label text,
     * not the seconds.
     */
    public static final String[] durationLabels = {"12 часов","24 часа","48 часов"};
    public static final int[] durationSeconds = {43200, 86400, 172800};
    /**
     * Thirty-six one-character strings, a to z and 0 to 9, used by isValidText. Uppercase input
     * passes only because every caller lowercases the text first.
     */
    private String[] allowedChars;
    private Command expressionCommand;
    private Command showSettingsCommand;
    private Command sendCommand;
    /**
     * Chat text read from secondaryField. It is held here between the emptiness check and the
     * sendChat call.
     */
    private String pendingText;
    /**
     * How many cascade levels below classChoice the user has set. It is 0 after a class pick, 1
     * after a sub pick, 2 after a third-level pick and 3 once subSubSubChoice changes.
     * commandAction copies only that many extra levels into searchFilter.
     */
    private int selectionDepth;
    
    // True when every character of the text is a latin letter or a digit
    private boolean isValidText(String text)
    {
        // Each character is matched by a linear search over allowedChars, and one miss turns the
        // result false, though the scan continues. An empty string returns true, so callers check
        // emptiness and length separately. For example, "abc1" gives true and "ab_c" gives false.
        boolean valid = true;
        for(int pos = 0;pos < text.length();pos++)
        {
            String ch = text.substring(pos,pos + 1);
            int found = 0;
            for(int j = 0;j < allowedChars.length;j++)
            {
                if(!ch.equals(allowedChars[j]))
                    continue;
                found = 1;
                break;
            }
            if(found == 0)
                valid = false;
        }
        return valid;
    }
    
    /**
     * Builds the layouts handled by buildFields, which are types 9, 15, 18, 28, 29 and 33. Any
     * other type passed here gets only the OK and Back commands and no items.
     */
    public DataEntryForm(String title, GameScreen owner, int formType)
    {
        super(title);
        // Among commands of the same type, the lower priority value ranks first.
        okCommand = new Command("Послать", Command.OK, 0);
        backCommand = new Command("Назад", Command.CANCEL, 1);
        selectCommand = new Command("Выберите из списка друзей", Command.CANCEL, 1);
        // Forty-eight rows indexed by computed positions in itemStateChanged. Row 0 is the
        // top-level class list, rows 1 to 8 are sub-lists (row 4 is null), rows 9 to 32 are null,
        // rows 33 to 39 are seven identical material lists, and rows 40 to 47 are null. Every
        // non-null row starts with "Открыть", which itemStateChanged treats as "open nothing
        // deeper".
        itemGroups = (new String[][] {
	        {"Открыть","Оборудование","Наркотикам", "Материал", "Задача", "Сокровище"}, 
	        {"Открыть","Оружие", "Доспехи", "Аксессуары"}, 
	        {"Открыть","Решение", "Аптека"}, 
	        {"Открыть","Ткань", "Кожа", "Железо", "Дерево", "Упрочнение материала", "Джем материалов", "Специальные материалы"},
	        null,
	        {"Открыть", "Крепления", "Драгоценный камень", "Выделите Зачаровать", "Фу навыки", "Мода", "Рисунок", "Magic мешок", "Камень магических навыков", "Другой"}, 
	        {"Открыть", "Нож", "Меч", "Топор", "Меч", "Flabellum", "Палочка"}, 
	        {"Открыть", "Шляпа", "Пальто", "Брюки", "Башмак", "Запястье", "Ремень", "Плечо", "Плащ"}, 
	        {"Открыть", "Кольцо", "Аксессуары"}, 
	        null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
	        {"Открыть", "Ткань", "Кожа","Повторить"},//各种材料大类。
	        {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},    	    
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
	        null,null,null,null,null,null,null,null
        });
        flagOptions = (new String[] {
            "Целое", "Да"
        });
        allowedChars = (new String[] {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", 
            "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", 
            "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", 
            "4", "5", "6", "7", "8", "9"
        });
        // These three commands are added only to chat forms 1 and 2. sendCommand carries the same
        // label as okCommand but is CANCEL-typed with priority 0, and it is the command that
        // actually sends from those forms.
        expressionCommand = new Command("Выражение", Command.CANCEL, 1);
        showSettingsCommand = new Command("Показать установлен", Command.CANCEL, 1);
        sendCommand = new Command("Послать", Command.CANCEL, 0);
        // owner must be set before buildFields runs, because the type 29 layout reads
        // owner.signature while building its field.
        this.owner = owner;
        this.formType = formType;
        buildFields();
    }
    
    /**
     * Builds the type 18 count form. The limit argument becomes the static upper bound for the
     * entered number.
     */
    public DataEntryForm(String title, GameScreen owner, int id, int limit)
    {
        super(title);
        okCommand = new Command("Послать", Command.OK, 0);
        backCommand = new Command("Назад", Command.CANCEL, 1);
        selectCommand = new Command("Выберите из списка друзей", Command.CANCEL, 1);
        itemGroups = (new String[][] {
	        {"Открыть","Оборудование","Наркотикам", "Материал", "Задача", "Сокровище"}, 
	        {"Открыть","Оружие", "Доспехи", "Аксессуары"}, 
	        {"Открыть","Решение", "Аптека"}, 
	        {"Открыть","Ткань", "Кожа", "Железо", "Дерево", "Упрочнение материала", "Джем материалов", "Специальные материалы"},
	        null,
	        {"Открыть", "Крепления", "Драгоценный камень", "Выделите Зачаровать", "Фу навыки", "Мода", "Рисунок", "Magic мешок", "Камень магических навыков", "Другой"}, 
	        {"Открыть", "Нож", "Меч", "Топор", "Меч", "Flabellum", "Палочка"}, 
	        {"Открыть", "Шляпа", "Пальто", "Брюки", "Башмак", "Запястье", "Ремень", "Плечо", "Плащ"}, 
	        {"Открыть", "Кольцо", "Аксессуары"}, 
	        null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
	        {"Открыть", "Ткань", "Кожа","Повторить"},//各种材料大类。
	        {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},    	    
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
	        null,null,null,null,null,null,null,null
        });
        flagOptions = (new String[] {
            "Целое", "Да"
        });
        allowedChars = (new String[] {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", 
            "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", 
            "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", 
            "4", "5", "6", "7", "8", "9"
        });
        expressionCommand = new Command("Выражение", Command.CANCEL, 1);
        showSettingsCommand = new Command("Показать установлен", Command.CANCEL, 1);
        sendCommand = new Command("Послать", Command.CANCEL, 0);
        this.owner = owner;
        // formType is forced to 18 before buildFields so that the numeric count field is the
        // layout built.
        formType = 18;
        buildFields();
        // Assigned after buildFields. Because the field is static, this overwrites the bound left
        // by any earlier instance, and the last constructed count form decides the limit for all
        // of them.
        DataEntryForm.limit = limit;
    }
       
    /**
     * Builds the chat, mail, name, registration, password and quantity layouts in its own switch.
     * For types 1 and 2 it adds chat commands, for the rest OK and Back, and it registers only a
     * CommandListener.
     */
    public DataEntryForm(int formType, boolean returnToMenu,
    						String text, GameScreen owner, int subType)
    {
        super("Ввести");
        okCommand = new Command("Послать", Command.OK, 0);
        backCommand = new Command("Назад", Command.CANCEL, 1);
        selectCommand = new Command("Выберите из списка друзей", Command.CANCEL, 1);
        itemGroups = (new String[][] {
	        {"Открыть","Оборудование","Наркотикам", "Материал", "Задача", "Сокровище"}, 
	        {"Открыть","Оружие", "Доспехи", "Аксессуары"}, 
	        {"Открыть","Решение", "Аптека"}, 
	        {"Открыть","Ткань", "Кожа", "Железо", "Дерево", "Упрочнение материала", "Джем материалов", "Специальные материалы"},
	        null,
	        {"Открыть", "Крепления", "Драгоценный камень", "Выделите Зачаровать", "Фу навыки", "Мода", "Рисунок", "Magic мешок", "Камень магических навыков", "Другой"}, 
	        {"Открыть", "Нож", "Меч", "Топор", "Меч", "Flabellum", "Палочка"}, 
	        {"Открыть", "Шляпа", "Пальто", "Брюки", "Башмак", "Запястье", "Ремень", "Плечо", "Плащ"}, 
	        {"Открыть", "Кольцо", "Аксессуары"}, 
	        null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,
	        {"Открыть", "Ткань", "Кожа","Повторить"},//各种材料大类。
	        {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},    	    
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
    	    {"Открыть", "Ткань", "Кожа","Повторить"},
	        null,null,null,null,null,null,null,null
        });
        flagOptions = (new String[] {
            "Целое", "Да"
        });
        allowedChars = (new String[] {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", 
            "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", 
            "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", 
            "4", "5", "6", "7", "8", "9"
        });
        expressionCommand = new Command("Выражение", Command.CANCEL, 1);
        showSettingsCommand = new Command("Показать установлен", Command.CANCEL, 1);
        sendCommand = new Command("Послать", Command.CANCEL, 0);
        this.formType = formType;
        this.owner = owner;
        this.returnToMenu = returnToMenu;
        // Marks a freshly built form the same way buildFields does.
        statusCode = 99;
        this.subType = (byte)subType;
        // Types with no case here, such as 9 or 15, get no items from this constructor but still
        // receive the commands added after the switch.
        switch(formType)
        {
        case 1:
        	// subType picks one field set. Only subType 0 has a recipient field, so commandAction
        	// reads primaryField only for that subtype. Every subtype prefills the message from
        	// the saved chat draft.
        	if (subType == 0)
        	{
	            // The recipient is capped at 6 characters and the message at 50. The message
	            // starts from GameScreen.savedChatText, so a draft parked by the expression or
	            // settings commands reappears here.
	            primaryField = new TextField("Отправить:", text, 6, 0);
	            secondaryField = new TextField("Внести данные:", GameScreen.savedChatText, 50, 0);
	            append(primaryField);
	            append(secondaryField);
        	}
        	else if (subType == 1)
        	{
        		secondaryField = new TextField("Команда Источник:", GameScreen.savedChatText, 50, 0);
	            append(secondaryField);
        	}
        	else if (subType == 2)
        	{
        		secondaryField = new TextField("Банды Источник:", GameScreen.savedChatText, 50, 0);
	            append(secondaryField);
        	}
        	else if (subType == 3)
        	{
        		// The world, national and regional channels (subtypes 3 to 5) fall back to
        		// owner.client.defaultChatText when no draft is saved, instead of starting empty.
        		if (GameScreen.savedChatText.equals(""))
        		secondaryField = new TextField("Всемирный Источник:", 
        			owner.client.defaultChatText, 50, 0);
        		else
        			secondaryField = new TextField("Всемирный Источник:", 
	                      GameScreen.savedChatText, 50, 0);
	            append(secondaryField);
        	}
        	else if (subType == 4)
        	{
        		if (GameScreen.savedChatText.equals(""))
        		secondaryField = new TextField("Национальный канал:", 
        			owner.client.defaultChatText, 50, 0);
        		else	
        			secondaryField = new TextField("Национальный канал:", 
	                       GameScreen.savedChatText, 50, 0);
	            append(secondaryField);
        	}
        	else if (subType == 5)
        	{
        		if (GameScreen.savedChatText.equals(""))
        		secondaryField = new TextField("Региональный Источник:", 
        				owner.client.defaultChatText, 50, 0);
        		else
        			secondaryField = new TextField("Региональный Источник:", 
        				GameScreen.savedChatText, 50, 0);
	            append(secondaryField);
        	}
            break;

        case 2:
            // The recipient is shown but cannot be changed in this form.
            primaryField = new TextField("Отправить:", text, 6, TextField.UNEDITABLE);
            secondaryField = new TextField("Внести данные:", GameScreen.savedChatText, 50, 0);
            append(primaryField);
            append(secondaryField);
            break;

        case 3:
            // Types 3 to 6 and 30 each build a single name field. commandAction routes that one
            // field to a different client call per type.
            primaryField = new TextField("Введите имя группы:", null, 12, 0);
            append(primaryField);
            break;

        case 4:
            primaryField = new TextField("Введите имя объекта, предложить:", null, 12, 0);
            append(primaryField);
            break;

        case 5:
            primaryField = new TextField("Введите имя игрока, чтобы добавить в друзья:", null, 12, 0);
            append(primaryField);
            break;

        case 6:
            primaryField = new TextField("Введите имя чтоб добавить в черный список участников:", null, 12, 0);
            append(primaryField);
            break;

        case 7:
            // Two fields capped at 2 and 1 characters. In commandAction this type has only a Back
            // branch, which just closes the form.
            primaryField = new TextField("Введите имя бывшего присяжного:", null, 2, 0);
            secondaryField = new TextField("Введите имя праведного после слова:", null, 1, 0);
            append(primaryField);
            append(secondaryField);
            break;

        case 8:
            primaryField = new TextField("Название:", null, 10, 0);
            // The recipient is prefilled from owner.mailRecipient, which the friend-list command
            // stores, together with the title and body, just before it closes this form.
            secondaryField = new TextField("Получатель:", this.owner.mailRecipient, 12, 0);
            thirdField = new TextField("Тип кузова:", null, 150, 0);
            append(primaryField);
            append(secondaryField);
            append(thirdField);
            // Only the mail layout gets the friend-list command; disableFriendSelection takes it
            // away again.
            addCommand(selectCommand);
            break;

        case 10:
            primaryField = new TextField("Gang Сообщение: (максимум 50 символов)", "", 50, 0);
            append(primaryField);
            break;

        case 11:
            primaryField = new TextField("Отправить:", "GM", 12, TextField.UNEDITABLE);
            secondaryField = new TextField("Внести данные:", null, 50, 0);
            append(primaryField);
            append(secondaryField);
            break;

        case 12:
            primaryField = new TextField("Введите имя перса", "", 20, 0);
            append(primaryField);
            break;

        case 13:
            primaryField = new TextField("Gang имя введите:", "", 6, 0);
            // The relabelled OK command is created before the addCommand call after the switch, so
            // the registered command and the one commandAction compares against are the same
            // object. The same holds for types 14, 17 and 32.
            okCommand = new Command("Подтвердить", Command.OK, 0);
            append(primaryField);
            break;

        case 14:
            primaryField = new TextField("вход Gang код:", "", 1, 0);
            okCommand = new Command("Подтвердить", Command.OK, 0);
            append(primaryField);
            break;
        case 16:
            setTitle("Регистрация посетителей");
            StringItem credentialsLabel = new StringItem("Описание:", "Пожалуйста, введите регистрационную информацию (номер счета и пароль должны быть от 6-16 бит цифр или букв)");
            StringItem credentialsHint = new StringItem("", "По умолчанию используется номер мобильного телефона, как номер счета и пароль для учетной записи рекомендации по обеспечению безопасности во времени заменить.");
            // Defaults: the account is owner.client.defaultAccount followed by GameData.userName,
            // and both password fields get defaultPassword followed by userName. The password and
            // confirmation therefore match until the user edits one of them.
            primaryField = new TextField("Пожалуйста, введите номер счета:", (new StringBuffer()).append(owner.client.defaultAccount).append(GameData.userName).toString(), 16, 0);
            secondaryField = new TextField("Пожалуйста, введите пароль:", (new StringBuffer()).append(owner.client.defaultPassword).append(GameData.userName).toString(), 16, 0);
            thirdField = new TextField("Пожалуйста, подтвердите Ваш пароль:", (new StringBuffer()).append(owner.client.defaultPassword).append(GameData.userName).toString(), 16, 0);
            fourthField = new TextField("Введите имя перса:", owner.client.defaultNickname, 6, 0);
            fifthField = new TextField("Пожалуйста, введите реальное имя:", "", 16, 0);
            sixthField = new TextField("Пожалуйста, введите номер свидетельства:", "", 18, 0);
            String documentTypes[] = new String[] {"ID", "Офицер", "Паспорт"};
            // On submit the selected index is sent 1-based: "ID" = 1,
            // "Офицер" = 2, "Паспорт" = 3.
            primaryChoice = new ChoiceGroup("Выберите тип документа", Choice.POPUP, documentTypes, null);
            append(credentialsLabel);
            append(credentialsHint);
            append(primaryField);
            append(secondaryField);
            append(thirdField);
            append(fourthField);
            append(fifthField);
            // The document-type choice sits on screen before the document-number field. The submit
            // handler reads both by reference, so screen order does not affect what is sent.
            append(primaryChoice);
            append(sixthField);
            break;
            
        case 17:
            setTitle("Настройки Advanced Password");
            okCommand = new Command("Выбрать", Command.OK, 1);
            // The account and game-code fields both start from the first entry of
            // GameData.slotNames. commandAction later requires the game code to differ from the
            // new advanced password.
            primaryField = new TextField("Пожалуйста, введите номер счета:", GameData.slotNames[0], 16, 0);
            secondaryField = new TextField("Пожалуйста, введите код игры:", GameData.slotNames[0], 16, 0);
            thirdField = new TextField("Пожалуйста, введите старший Пароль:", "", 16, 0);
            fourthField = new TextField("Убедитесь, что старший Пароль:", "", 16, 0);
            append(new StringItem("Описание:", "Расширенный пароль от 6 до 16 цифр или букв используются для снятия трубки обязательным, подняв почти обязательный характер, роль, чтобы подтвердить удаление, убедитесь, торговля, удаления и аукцион в силу."));
            append(primaryField);
            append(secondaryField);
            append(thirdField);
            append(fourthField);
            break;

        case 30:
            primaryField = new TextField("Введите список игроков, добавили в обиду имя:", null, 6, 0);
            append(primaryField);
            break;

        case 32:
            // Free-text field capped at 3 characters. The only checks applied on submit are
            // against "" and "0".
            primaryField = new TextField("Введите количество:", "", 3, 0);
            okCommand = new Command("Выбрать", Command.OK, 0);
            append(primaryField);
            break;
        }
        // Chat forms get a help text and four commands but no okCommand. Their submissions
        // therefore arrive through the sendCommand branch of commandAction.
        if(formType == 1 || formType == 2)
        {
            append(new StringItem("", "Показать свои канале чата можно пунктов. Просто наберите \"/ мешок?\". ? Саид номер участка,! Представлять месте кода, такие как \"/ bag105\" представляет собой количество оружия, в пакете покинул пятый пункт, участок номер: 1 = оружие, наркотики = 2, 3 = материалов, 4 = задачи, 5 = сокровище"));
            addCommand(expressionCommand);
            addCommand(showSettingsCommand);
            addCommand(backCommand);
            addCommand(sendCommand);
        } else
        {
            addCommand(okCommand);
            addCommand(backCommand);
        }
        // No ItemStateListener is set here, because none of these layouts has the cascading
        // category choices that itemStateChanged handles.
        setCommandListener(this);
    }

    private void buildFields()
    {
        // Gives buildFields-made forms the same initial status as the five-argument constructor.
        statusCode = 99;
        switch(formType)
        {
        case 9:
            primaryField = new TextField("Название:", "", 7, 0);
            // The level bounds are numeric and capped at 3 digits, and commandAction additionally
            // rejects values above 60.
            secondaryField = new TextField("Низкий уровень", "", 3, TextField.NUMERIC);
            thirdField = new TextField("Наивысший", "", 3, TextField.NUMERIC);
            primaryChoice = new ChoiceGroup("Качество", Choice.POPUP, GameTables.statusTexts, null);
            availabilityChoice = new ChoiceGroup("Доступный", Choice.POPUP, flagOptions, null);
            // The class choice comes from itemGroups row 0 and is the sixth item, at index 5.
            // Deeper choices are appended at indices 6 to 8, which is what removeItems(5, 3)
            // relies on.
            classChoice = new ChoiceGroup("Классификация", Choice.POPUP, itemGroups[0], null);
            append(primaryField);
            append(secondaryField);
            append(thirdField);
            append(primaryChoice);
            append(availabilityChoice);
            append(classChoice);
            break;

        case 15:
            // Prices are split into gold (up to 4 digits), silver (2) and copper (2). Silver and
            // copper top out at 99, matching the weighting of 100 copper per silver and 100 silver
            // per gold used on submit.
            primaryField = new TextField("Стартовая цена (золото)", "", 4, TextField.NUMERIC);
            secondaryField = new TextField("Стартовая цена (серебро)", "", 2, TextField.NUMERIC);
            thirdField = new TextField("Стартовая цена (медь)", "", 2, TextField.NUMERIC);
            fourthField = new TextField("Цена (золото)", "", 4, TextField.NUMERIC);
            fifthField = new TextField("Цена (серебро)", "", 2, TextField.NUMERIC);
            sixthField = new TextField("Цена (медь)", "", 2, TextField.NUMERIC);
            seventhField = new TextField("Количество", "", 2, TextField.NUMERIC);
            primaryChoice = new ChoiceGroup("Время", Choice.POPUP, durationLabels, null);
            append(primaryField);
            append(secondaryField);
            append(thirdField);
            append(fourthField);
            append(fifthField);
            append(sixthField);
            append(seventhField);
            append(primaryChoice);
            break;

        case 18:
            primaryField = new TextField("Резолюция номер:", "", 2, TextField.NUMERIC);
            append(primaryField);
            okCommand = new Command("Подтвердить", Command.OK, 0);
            break;

        case 28:
            primaryField = new TextField("Золото:", "", 4, TextField.NUMERIC);
            secondaryField = new TextField("Серебро:", "", 2, TextField.NUMERIC);
            thirdField = new TextField("Медь:", "", 2, TextField.NUMERIC);
            append(primaryField);
            append(secondaryField);
            append(thirdField);
            okCommand = new Command("Подтвердить", Command.OK, 0);
            break;
        case 29:
            // The prompt reads "Введите подписание (30Words):". If the owner's signature still
            // equals that fixed placeholder sentence, the field starts empty; otherwise it shows
            // the current signature, capped at 30 characters.
            primaryField = new TextField((new StringBuffer()).append("Введите подписание (").append(30).append("Words):").toString(), owner.signature.equals("Вы можете оставить-выдох операцию по замене сердца и подписи меню") ? "" : owner.signature, 30, 0);
            append(primaryField);
            break;
        case 33:
            primaryField = new TextField("Пожалуйста, введите старший Пароль:", "", 16, 0);
            okCommand = new Command("Выбрать", Command.OK, 0);
            append(primaryField);
            break;
        }
        // Commands are added after the switch, so a case that replaced okCommand registers the
        // replacement and commandAction's identity check matches it.
        addCommand(okCommand);
        addCommand(backCommand);
        // The item listener drives the type 9 category cascade. For other buildFields layouts
        // classChoice and the deeper choices stay null, so no item matches and itemStateChanged
        // does nothing.
        setItemStateListener(this);
        setCommandListener(this);
    }

    /**
     * Sets statusCode to -1 and then removes the friend-list command. MIDP's removeCommand does
     * nothing when the command was never added, so this is harmless on forms other than mail.
     */
    public final void disableFriendSelection(byte mode)
    {
        statusCode = -1;
        if(statusCode == -1)
            removeCommand(selectCommand);
    }

    /**
     * Dispatches on the identity of the fired command: OK, Back, friend select, expression,
     * settings, then send. Within OK and Back it dispatches on formType. Validation failures show
     * a timed message and return with the form and its other fields untouched.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        // Every path in this branch ends in the return after the switch, so the later command
        // checks are never evaluated for an OK press.
        if(command == okCommand)
        {
            switch(formType)
            {
            case 1:
                pendingText = secondaryField.getString();
                if(pendingText.trim().equals(""))
                {
                    owner.showMessage("Пожалуйста, введите отправить содержание!", 2000);
                    return;
                }
                // The channel byte sent is subType + 1, so subType 0 sends 1 with the recipient,
                // and 1 to 5 send 2 to 6 with a null recipient. Team chat (subType 1) is refused
                // while owner.client.teamMembers is empty.
                if(subType == 0)
                {
                    if(primaryField.getString().trim().equals(""))
                    {
                        owner.showMessage("Пожалуйста, введите объекта отправить!", 2000);
                        return;
                    }
                    owner.client.sendChat((byte)1, pendingText, primaryField.getString(), 0);
                } else if(subType == 1)
                {
                    if(owner.client.teamMembers.size() <= 0)
                    {
                        owner.showMessage("Вы не можете отдавать команды Команда новости!", 2000);
                        return;
                    }
                    owner.client.sendChat((byte)2, pendingText, null, 0);
                } else if(subType == 2)
                {
                    owner.client.sendChat((byte)3, pendingText, null, 0);
                } else if(subType == 3)
                {
                    owner.client.sendChat((byte)4, pendingText, null, 0);
                } else if(subType == 4)
                {
                    owner.client.sendChat((byte)5, pendingText, null, 0);
                } else if(subType == 5)
                {
                    owner.client.sendChat((byte)6, pendingText, null, 0);
                }
                // The shared draft is cleared before closing, so the next chat form opens blank
                // instead of refilling the text just sent.
                GameScreen.clearChatInput();
                owner.closeForm();
                if(returnToMenu)
                    owner.openScreen((byte)10, true);
                break;

            case 29:
                String signature;
                // If the trimmed text equals the current signature, the form only closes.
                // Otherwise updateSignature is sent and the form stays open in this branch.
                if((signature = primaryField.getString().trim()) != null && signature.equals(owner.signature))
                    owner.closeForm();
                else
                    owner.client.updateSignature((byte)2, signature, (byte)0);
                break;

            case 8:
                // All three mail fields must be non-empty. After sendMail the form is not closed
                // here, so closing is left to whatever handles the send result.
                if(primaryField.size() == 0 || secondaryField.size() == 0 || thirdField.size() == 0)
                    owner.showMessage("Пожалуйста, введите!", 1500);
                else
                    owner.client.sendMail(primaryField.getString(), secondaryField.getString(), thirdField.getString());
                break;

            case 9:
                // searchFilter slots are filled in this order: 0 name, 1 minimum level, 2 maximum
                // level, 3 quality text, 4 class, 5 to 7 the deeper category labels. searchIndexes
                // holds the matching selected indices, with index 4 used for quality.
                owner.client.searchFilter[0] = primaryField.getString().trim();
                try
                {
                    // An empty minimum becomes "-1" (no bound). A value above 60 is rejected and
                    // the field cleared. A parse failure lands in the catch, which also clears the
                    // field. For example, "70" is rejected and "" stores "-1".
                    if(!secondaryField.getString().equals(""))
                        if(Integer.parseInt(secondaryField.getString().trim()) > 60)
                        {
                            owner.showMessage("Минимальный уровень входного сигнала слишком велика, повторно введите!", 2000);
                            secondaryField.setString("");
                            return;
                        } else
                        {
                            owner.client.searchFilter[1] = secondaryField.getString().trim();
                        }
                    else
                        owner.client.searchFilter[1] = "-1";
                }
                catch(Exception exception)
                {
                    owner.showMessage("Введите незаконно, повторно ввести!", 2000);
                    secondaryField.setString("");
                    return;
                }
                try
                {
                    // An empty maximum becomes "-1". When a minimum is present the maximum must be
                    // at most 60 and at least the minimum; for example, min 20 with max 15 is
                    // rejected. Without a minimum it must lie between 0 and 60. Every rejection
                    // clears only the maximum field.
                    if(thirdField.getString().equals(""))
                        owner.client.searchFilter[2] = "-1";
                    else
                    if(!secondaryField.getString().equals(""))
                    {
                        if(Integer.parseInt(thirdField.getString().trim()) > 60)
                        {
                            owner.showMessage("Максимальный уровень входного сигнала слишком велика, повторно введите!", 2000);
                            thirdField.setString("");
                            return;
                        }
                        if(Integer.parseInt(thirdField.getString().trim()) < Integer.parseInt(secondaryField.getString().trim()))
                        {
                            owner.showMessage("Введите максимальный уровень ниже минимального уровня, вновь ввести!", 2000);
                            thirdField.setString("");
                            return;
                        } else
                        {
                            owner.client.searchFilter[2] = thirdField.getString().trim();
                        }
                    } else
                    if(Integer.parseInt(thirdField.getString().trim()) > 60)
                    {
                        owner.showMessage("Максимальный уровень входного сигнала слишком велика, повторно введите!", 2000);
                        thirdField.setString("");
                        return;
                    } else
                    if(Integer.parseInt(thirdField.getString().trim()) < 0)
                    {
                        owner.showMessage("Введите максимальный уровень незаконного, повторно ввести!", 2000);
                        thirdField.setString("");
                        return;
                    } else
                    {
                        owner.client.searchFilter[2] = thirdField.getString().trim();
                    }
                }
                catch(Exception exception)
                {
                    owner.showMessage("Введите незаконно, повторно ввести!", 2000);
                    thirdField.setString("");
                    return;
                }
                owner.client.searchFilter[3] = primaryChoice.getString(primaryChoice.getSelectedIndex());
                owner.client.searchIndexes[4] = (byte)primaryChoice.getSelectedIndex();
                // The availability flag is stored as a boolean rather than in searchFilter.
                if(availabilityChoice.getSelectedIndex() == 0)
                    owner.client.searchAvailableOnly = false;
                else
                    owner.client.searchAvailableOnly = true;
                owner.client.searchFilter[4] = classChoice.getString(classChoice.getSelectedIndex());
                owner.client.searchIndexes[0] = (byte)classChoice.getSelectedIndex();
                // Only levels the user actually reached are copied, and every unreached level is
                // written as "" so that values from an earlier search don't linger in
                // searchFilter.
                if(selectionDepth >= 1)
                {
                    owner.client.searchFilter[5] = subChoice.getString(subChoice.getSelectedIndex());
                    owner.client.searchIndexes[1] = (byte)subChoice.getSelectedIndex();
                    if(selectionDepth >= 2)
                    {
                        owner.client.searchFilter[6] = subSubChoice.getString(subSubChoice.getSelectedIndex());
                        owner.client.searchIndexes[2] = (byte)subSubChoice.getSelectedIndex();
                        if(selectionDepth >= 3)
                        {
                            owner.client.searchFilter[7] = subSubSubChoice.getString(subSubSubChoice.getSelectedIndex());
                            owner.client.searchIndexes[3] = (byte)subSubSubChoice.getSelectedIndex();
                        } else
                        {
                            owner.client.searchFilter[7] = "";
                        }
                    } else
                    {
                        owner.client.searchFilter[6] = "";
                        owner.client.searchFilter[7] = "";
                    }
                } else
                {
                    owner.client.searchFilter[5] = "";
                    owner.client.searchFilter[6] = "";
                    owner.client.searchFilter[7] = "";
                }
                // The search is issued only after all eight filter slots and the index slots have
                // been written.
                owner.client.searchItems();
                owner.closeForm();
                break;

            case 2:
                pendingText = secondaryField.getString();
                if(pendingText.trim().equals(""))
                {
                    owner.showMessage("Пожалуйста, введите отправить содержание!", 2000);
                    return;
                }
                if(primaryField.getString().trim().equals(""))
                {
                    owner.showMessage("Пожалуйста, введите объекта отправить!", 2000);
                    return;
                }
                
                // Unlike type 1, the private message here carries owner.chatTargetId instead of 0.
                // The recipient field is uneditable in this layout.
                owner.client.sendChat((byte)1, pendingText, primaryField.getString(), owner.chatTargetId);
                GameScreen.clearChatInput();
                owner.closeForm();
                break;

            case 16:
                // Registration checks run in a fixed order: account and password present,
                // nickname, real name, password equals confirmation, allowed characters, minimum
                // length. The first failure shows its message and keeps every field as typed.
                if(primaryField.getString().trim().equals("") || secondaryField.getString().trim().equals(""))
                {
                    owner.showMessage("Пожалуйста, введите номер счета и пароль!", 2000);
                    return;
                }
                if(fourthField.getString().trim().equals(""))
                {
                    owner.showMessage("Введите имя перса!", 2000);
                    return;
                }
                if(fifthField.getString().trim().equals(""))
                {
                    owner.showMessage("Пожалуйста, введите настоящее имя!", 2000);
                    return;
                }
                // The comparison uses the untrimmed strings, so a trailing space in only one of
                // the two fields counts as a mismatch.
                if(!secondaryField.getString().equals(thirdField.getString()))
                {
                    owner.showMessage("Пароли не совпадают!", 2000);
                    return;
                }
                // Both values are lowercased before the check, so uppercase letters pass while
                // spaces and symbols fail.
                if(!isValidText(primaryField.getString().toLowerCase()) || !isValidText(secondaryField.getString().toLowerCase()))
                {
                    owner.showMessage("Недопустимые символы! Номер счета и пароль может быть только на английском языке и цифры", 2000);
                    return;
                }
                // The minimum of 6 is checked on trimmed text. The maximum of 16 is enforced only
                // by the TextField size set in the constructor.
                if(primaryField.getString().trim().length() < 6 || secondaryField.getString().trim().length() < 6)
                {
                    owner.showMessage("Номер счета и пароль длиной от 6 до 16.", 2000);
                    return;
                } else
                {
                    // Sent in this order: account, password, nickname, GameData.userName, real
                    // name, 1-based document type, document number. The confirmation field is
                    // never sent.
                    String fields[] = {
                        primaryField.getString(), secondaryField.getString(), fourthField.getString(), GameData.userName, fifthField.getString(), (new StringBuffer()).append(1 + primaryChoice.getSelectedIndex()).toString(), sixthField.getString()
                    };
                    owner.client.register(fields);
                    owner.closeForm();
                }
                break;

            case 10:
                // size() is the current character count, so any non-empty text, even whitespace
                // only, passes.
                if(primaryField.size() == 0)
                    owner.showMessage("Пожалуйста, введите!", 1500);
                else
                {
                    // The message is stored on the gang object first and then sent as a packet
                    // holding the player id followed by the message, under message code 254,
                    // before the form closes.
                    owner.client.gang.message = primaryField.getString();
                    Gang gang = owner.client.gang;
                    PacketBuffer packetBuffer;
                    (packetBuffer = new PacketBuffer()).reset();
                    packetBuffer.write(gang.client.player.id);
                    packetBuffer.write(gang.message);
                    gang.client.send(254, packetBuffer.toBytes());
                    owner.closeForm();
                }
                break;

            case 15:
                // Each of the seven numeric auction fields follows the same rule: empty becomes
                // "0", and a negative value is rejected with only that field cleared. Earlier
                // fields keep their values, and slots already written to auctionInput stay
                // written.
                if(!primaryField.getString().equals(""))
                {
                    if(Integer.parseInt(primaryField.getString().trim()) < 0)
                    {
                        owner.showMessage("Входной не может быть меньше 0, повторно ввести!", 2000);
                        primaryField.setString("");
                        return;
                    }
                    owner.client.auctionInput[0] = primaryField.getString().trim();
                } else
                {
                    owner.client.auctionInput[0] = "0";
                }
                if(!secondaryField.getString().equals(""))
                {
                    if(Integer.parseInt(secondaryField.getString().trim()) < 0)
                    {
                        owner.showMessage("Входной не может быть меньше 0, повторно ввести!", 2000);
                        secondaryField.setString("");
                        return;
                    }
                    owner.client.auctionInput[1] = secondaryField.getString().trim();
                } else
                {
                    owner.client.auctionInput[1] = "0";
                }
                if(!thirdField.getString().equals(""))
                {
                    if(Integer.parseInt(thirdField.getString().trim()) < 0)
                    {
                        owner.showMessage("Входной не может быть меньше 0, повторно ввести!", 2000);
                        thirdField.setString("");
                        return;
                    }
                    owner.client.auctionInput[2] = thirdField.getString().trim();
                } else
                {
                    owner.client.auctionInput[2] = "0";
                }
                if(!fourthField.getString().equals(""))
                {
                    if(Integer.parseInt(fourthField.getString().trim()) < 0)
                    {
                        owner.showMessage("Входной не может быть меньше 0, повторно ввести!", 2000);
                        fourthField.setString("");
                        return;
                    }
                    owner.client.auctionInput[3] = fourthField.getString().trim();
                } else
                {
                    owner.client.auctionInput[3] = "0";
                }
                if(!fifthField.getString().equals(""))
                {
                    if(Integer.parseInt(fifthField.getString().trim()) < 0)
                    {
                        owner.showMessage("Входной не может быть меньше 0, повторно ввести!", 2000);
                        fifthField.setString("");
                        return;
                    }
                    owner.client.auctionInput[4] = fifthField.getString().trim();
                } else
                {
                    owner.client.auctionInput[4] = "0";
                }
                if(!sixthField.getString().equals(""))
                {
                    if(Integer.parseInt(sixthField.getString().trim()) < 0)
                    {
                        owner.showMessage("Входной не может быть меньше 0, повторно ввести!", 2000);
                        sixthField.setString("");
                        return;
                    }
                    owner.client.auctionInput[5] = sixthField.getString().trim();
                } else
                {
                    owner.client.auctionInput[5] = "0";
                }
                // Slot 6 receives the duration label text, such as "24 часа". The matching seconds
                // value sits at the same index of durationSeconds.
                owner.client.auctionInput[6] = primaryChoice.getString(primaryChoice.getSelectedIndex());
                if(!seventhField.getString().equals(""))
                {
                    if(Integer.parseInt(seventhField.getString().trim()) < 0)
                    {
                        owner.showMessage("Входной не может быть меньше 0, повторно ввести!", 2000);
                        seventhField.setString("");
                        return;
                    }
                    owner.client.auctionInput[7] = seventhField.getString().trim();
                } else
                {
                    owner.client.auctionInput[7] = "0";
                }
                // Prices are combined as gold * 10000 + silver * 100 + copper
                int startPrice = Integer.parseInt(owner.client.auctionInput[0]) * 10000 + Integer.parseInt(owner.client.auctionInput[1]) * 100 + Integer.parseInt(owner.client.auctionInput[2]);
                int buyoutPrice;
                // For example, a start of 1 gold, 0 silver and 50 copper gives 10050, and a buyout
                // left blank gives 0. If both the start and buyout totals are 0, the form asks for
                // a price.
                if((buyoutPrice = Integer.parseInt(owner.client.auctionInput[3]) * 10000 + Integer.parseInt(owner.client.auctionInput[4]) * 100 + Integer.parseInt(owner.client.auctionInput[5])) == 0 && startPrice == 0)
                {
                    owner.showMessage("Пожалуйста, введите цене!", 2000);
                    return;
                }
                // A non-zero buyout must be strictly greater than the start: with a start of
                // 10050, a buyout of 10050 is rejected and 0 is accepted. Accepted totals are
                // written into auction menu entries 3 and 4 as PriceEntry values.
                if(buyoutPrice <= startPrice && buyoutPrice != 0)
                {
                    owner.showMessage("Цена не меньше, чем цена предложения, пожалуйста, повторно введити!", 2000);
                    return;
                } else
                {
                    ((PriceEntry)owner.auctionMenu.getEntry((byte)3)).value = startPrice;
                    ((PriceEntry)owner.auctionMenu.getEntry((byte)4)).value = buyoutPrice;
                    owner.closeForm();
                    return;
                }
                
            case 6:
            case 5:
            case 4:
            case 3:
            case 30:
                String playerName;
                // Types 3 to 6 and 30 share the single name field. An empty name is rejected
                // before any other check.
                if((playerName = primaryField.getString()) == null || "".equals(playerName))
                {
                    owner.showMessage("Пожалуйста, введите!", 1500);
                    return;
                }
                // Entering one's own name is refused with a message chosen by form type. The bare
                // return closes nothing and sends nothing.
                if(playerName.equals(owner.client.player.name))
                {
                    if(formType == 3)
                    {
                        owner.showMessage("Не могу добавить в свой черный список", 1500);
                        return;
                    }
                    if(formType == 6)
                    {
                        owner.showMessage("Into жалоб не может добавить свой собственный список", 1500);
                        return;
                    }
                    if(formType == 5)
                    {
                        owner.showMessage("Не могу добавить в свой список друзей", 1500);
                        return;
                    }
                    if(formType == 4)
                    {
                        owner.showMessage("Не могу пригласить своих", 1500);
                        return;
                    }
                    if(formType == 30)
                    {
                        owner.showMessage("Into жалоб не может добавить свой собственный список", 1500);
                        return;
                    }
                    return;
                }
                // Type 3 goes to the blacklist, 6 to complaints, 5 to friends, 4 to a gang invite
                // and 30 to reportPlayer with mode 2.
                if(formType == 3)
                    owner.client.addToBlacklist(primaryField.getString());
                else if(formType == 6)
                    owner.client.addToComplaints(true, primaryField.getString());
                else if(formType == 5)
                    owner.client.addFriend(true, primaryField.getString());
                else if(formType == 4)
                    owner.client.gang.invite(primaryField.getString());
                else if(formType == 30) {
                    owner.client.reportPlayer((byte)2, 0, primaryField.getString());
                }
                // The client's pending action is reset before the form closes, whichever of the
                // five requests was sent.
                owner.client.pendingAction = 0;
                owner.closeForm();
                break;
            case 28:
                // oldTotal is the amount previously offered in this trade, rebuilt from the
                // owner's saved gold, silver and copper strings.
                long oldTotal = 0L;
                String gold = primaryField.getString().trim();
                String silver = secondaryField.getString().trim();
                String copper = thirdField.getString().trim();
                // Each coin part that is empty becomes "0". A negative part is rejected without
                // clearing any field.
                if(!gold.equals(""))
                {
                    if(Integer.parseInt(gold) < 0)
                    {
                        owner.showMessage("Убедитесь в том, что стоимость монеты ввода больше 0.", 2000);
                        return;
                    }
                } else
                {
                    gold = "0";
                }
                if(!silver.equals(""))
                {
                    if(Integer.parseInt(silver) < 0)
                    {
                        owner.showMessage("Убедитесь в том, что стоимость монеты ввода больше 0.", 2000);
                        return;
                    }
                } else
                {
                    silver = "0";
                }
                if(!copper.equals(""))
                {
                    if(Integer.parseInt(copper) < 0)
                    {
                        owner.showMessage("Убедитесь в том, что стоимость монеты ввода больше 0.", 2000);
                        return;
                    }
                } else
                {
                    copper = "0";
                }
                // Empty saved parts contribute nothing, so the first offer in a trade starts from
                // an oldTotal of 0.
                if(!owner.moneyInput[0].equals(""))
                    oldTotal = Long.parseLong(owner.moneyInput[0]) * 10000L;
                if(!owner.moneyInput[1].equals(""))
                    oldTotal += Long.parseLong(owner.moneyInput[1]) * 100L;
                if(!owner.moneyInput[2].equals(""))
                    oldTotal += Long.parseLong(owner.moneyInput[2]);
                long newTotal;
                // The new total is computed in long as gold × 10000 + silver × 100 + copper; for
                // example, 1, 2 and 30 give 10230. It is refused if it exceeds player.money.
                if((newTotal = Long.parseLong(gold) * 10000L + Long.parseLong(silver) * 100L + Long.parseLong(copper)) > owner.client.player.money)
                {
                    owner.showMessage("Вам не нужно так много денег", 2000);
                    return;
                }
                owner.client.tradeOffer.money = newTotal;
                // The local offer is always updated, but the network message is sent only when the
                // total changed. Resubmitting the same amount therefore sends nothing.
                if(oldTotal != newTotal)
                    owner.client.sendTradeMoney((byte)0, (byte)0, newTotal, false);
                owner.moneyInput[0] = gold;
                owner.moneyInput[1] = silver;
                owner.moneyInput[2] = copper;
                owner.updateMoney();
                owner.closeForm();
                break;

            case 32:
                String quantityText;
                // Only "" and exactly "0" are rejected; any other text is passed to
                // owner.setQuantity unchanged.
                if((quantityText = primaryField.getString().trim()).equals("") || quantityText.equals("0"))
                {
                    owner.showMessage("Пожалуйста, введите количество!", 2000);
                    return;
                } else
                {
                    owner.setQuantity(quantityText);
                    owner.closeForm();
                    return;
                }

            case 12:
                if(primaryField.size() == 0)
                    owner.showMessage("Пожалуйста, введите!", 1500);
                else
                {
                    owner.client.gang.invite(primaryField.getString().trim());
                    owner.closeForm();
                }
                break;

            case 13:
                if(primaryField.size() == 0)
                    owner.showMessage("Пожалуйста, введите!", 1500);
                else
                {
                    owner.client.gang.name = primaryField.getString();
                    owner.closeForm();
                }
                break;

            case 14:
                if(primaryField.size() == 0)
                    owner.showMessage("Пожалуйста, введите!", 1500);
                else
                {
                    owner.client.gang.joinCode = primaryField.getString();
                    owner.closeForm();
                }
                break;

            case 17:
                // Advanced-password rules, in order: all four fields non-empty, all letters and
                // digits after lowercasing, each at least 6 characters, the two new-password
                // fields equal, and the new password different from the game code.
                if(primaryField.getString().trim().equals("") || secondaryField.getString().trim().equals("") || thirdField.getString().trim().equals("") || fourthField.getString().trim().equals(""))
                {
                    owner.showMessage("Имя пользователя и пароль не может быть пустым", 2000);
                    return;
                }
                if(!isValidText(primaryField.getString().toLowerCase()) || !isValidText(secondaryField.getString().toLowerCase()) || !isValidText(thirdField.getString().toLowerCase()) || !isValidText(fourthField.getString().toLowerCase()))
                {
                    owner.showMessage("Недопустимые символы, имя пользователя и пароль можно только цифры и английского состава.", 2000);
                    return;
                }
                // Unlike registration, these lengths are measured on the untrimmed text.
                if(primaryField.getString().length() < 6 || secondaryField.getString().length() < 6 || thirdField.getString().length() < 6 || fourthField.getString().length() < 6)
                {
                    owner.showMessage("Имя пользователя и пароль длиной от 6 до 16", 2000);
                    return;
                }
                if(!thirdField.getString().equals(fourthField.getString()))
                {
                    owner.showMessage("Дважды за пароль не подходит на высоком уровне", 2000);
                    return;
                }
                // Only after every check passes are the account, game code and new password sent,
                // and the form closed.
                if(secondaryField.getString().equals(fourthField.getString()))
                {
                    owner.showMessage("Расширенный пароль и не может быть такой же пароль", 2000);
                    return;
                } else
                {
                    owner.client.setAdvancedPassword(primaryField.getString(), secondaryField.getString(), thirdField.getString());
                    owner.closeForm();
                    return;
                }

            case 18:
                String countText;
                // The count must be non-empty and between 0 and the static limit inclusive; "0"
                // passes both checks.
                if((countText = primaryField.getString().trim()).equals(""))
                {
                    owner.showMessage("Пожалуйста, введите количество!", 2000);
                    return;
                }
                if(Integer.parseInt(countText) < 0)
                {
                    owner.showMessage("Пожалуйста, введите значение, большее 0.", 2000);
                    return;
                }
                // For example, with a limit of 10, "12" is rejected with a message naming 10,
                // while "10" is stored in owner.enteredCount.
                if(Integer.parseInt(countText) > limit)
                {
                    owner.showMessage((new StringBuffer("Убедитесь, что входное значение меньше")).append(limit).append("。").toString(), 2000);
                    return;
                } else
                {
                    owner.enteredCount = countText;
                    owner.closeForm();
                    return;
                }
            case 11:
                // The GM message goes out as private chat to the fixed recipient "GM".
                if(secondaryField.size() == 0)
                    owner.showMessage("Пожалуйста, введите!", 1500);
                else
                {
                    owner.client.sendChat((byte)1, secondaryField.getString(), primaryField.getString(), 0);
                    owner.closeForm();
                }
                break;
            case 33:
                String password;
                // The trimmed password must be at least 6 characters; the 16-character maximum
                // comes from the field size.
                if((password = primaryField.getString().trim()).equals(""))
                {
                    owner.showMessage("Пожалуйста, введите пароль старший!", 2000);
                    return;
                }
                if(password.length() < 6)
                {
                    owner.showMessage("Расширенный пароль от 6 до 16 цифр и букв.", 2000);
                    return;
                } else
                {
                    // The password is stored both persistently through GameMIDlet.gameState and in
                    // memory on the owner before the form closes.
                    GameMIDlet.gameState.storePassword(password);
                    owner.advancedPassword = password;
                    owner.closeForm();
                    break;
                }
            }
            // Form types with no OK case, such as 7, fall through the switch and do nothing.
            return;
        }
        if(command == backCommand)
        {
            // Every Back case closes the form. A few also do extra work: type 1 may return to the
            // menu, type 16 always does, and type 8 clears the mail-composing flag.
            switch(formType)
            {
            case 1:
                owner.closeForm();
                if(returnToMenu)
                    owner.openScreen((byte)10, true);
                break;

            case 7:
                owner.closeForm();
                break;

            case 2:
                owner.closeForm();
                break;

            // Backing out of registration always reopens owner screen 10, regardless of
            // returnToMenu.
            case 16:
                owner.closeForm();
                owner.openScreen((byte)10, true);
                break;

            case 9:
                owner.closeForm();
                break;

            case 11:
            case 17:
            case 28:
            case 33:
            	owner.closeForm();
            	break;
            case 32:
                owner.closeForm();
                break;

            case 10:
                owner.closeForm();
                break;

            case 12:
                owner.closeForm();
                break;

            case 13:
                owner.closeForm();
                break;

            case 14:
                owner.closeForm();
                break;

            case 15:
                owner.closeForm();
                break;
            case 18:
                owner.closeForm();
                break;

            case 3:
                owner.closeForm();
                break;

            case 6:
                owner.closeForm();
                break;

            case 5:
                owner.closeForm();
                break;

            case 4:
                owner.closeForm();
                break;

            case 8:
                // The composing flag is cleared first, and then control falls through into the
                // type 29 case, which closes the form.
                owner.composingMail = false;

            case 29:
            	owner.closeForm();
            	break;
            case 30:
            	owner.closeForm();
            	break;
            }
            // Chat forms also discard the saved draft on Back, after the form has been closed.
            if(formType == 1 || formType == 2)
            {
                GameScreen.clearChatInput();
                return;
            }
            return;
        }
        if(command == selectCommand)
        {
            // Leaving for the friend list parks the mail draft on the owner so it can be restored,
            // for example through setMailFields, when the mail form comes back. The list request
            // starts at index 0 and asks for GameData.maxVisibleRows entries.
            owner.closeForm();
            owner.friendIndex = 0;
            owner.client.requestFriendList((byte)0, GameData.maxVisibleRows);
            owner.mailTitle = primaryField.getString();
            owner.mailRecipient = secondaryField.getString();
            owner.mailBody = thirdField.getString();
            return;
        }
        if(command == expressionCommand)
        {
            // The recipient is saved only where a recipient field exists: always for type 2, and
            // for type 1 only with subType 0. Other channels save "" as the target.
            if(formType == 2)
                GameScreen.savedChatTarget = (new StringBuffer()).append(primaryField.getString()).toString();
            else if(formType == 1)
                if(subType == 0)
                    GameScreen.savedChatTarget = (new StringBuffer()).append(primaryField.getString()).toString();
                else
                    GameScreen.savedChatTarget = "";
            // Type, channel and text are parked in static GameScreen fields. The five-argument
            // constructor reads savedChatText back into the message field when the form is
            // rebuilt.
            GameScreen.savedFormType = formType;
            GameScreen.savedChannel = subType;
            GameScreen.savedChatText = secondaryField.getString();
            // Mode 0 switches the owner to the expression chooser, and the form closes after the
            // draft is saved.
            owner.setChatMode(0);
            owner.closeForm();
            return;
        }
        if(command == showSettingsCommand)
        {
            if(formType == 2)
                GameScreen.savedChatTarget = (new StringBuffer()).append(primaryField.getString()).toString();
            else if(formType == 1)
                if(subType == 0)
                    GameScreen.savedChatTarget = (new StringBuffer()).append(primaryField.getString()).toString();
                else
                    GameScreen.savedChatTarget = "";
            // Same parking as the expression command, plus the settingsShown flag. The owner
            // switches to chat mode 1 and refreshes the chat view before the form closes.
            GameScreen.settingsShown = true;
            GameScreen.savedChannel = subType;
            GameScreen.savedChatText = secondaryField.getString();
            GameScreen.savedFormType = formType;
            owner.setChatMode(1);
            owner.refreshChat();
            owner.closeForm();
            return;
        }
        if(command == sendCommand)
        {
            // This branch mirrors the OK handling for types 1 and 2. It is the path those forms
            // use, since they register sendCommand and not okCommand.
            switch(formType)
            {
            case 1:
                pendingText = secondaryField.getString();
                if(pendingText.trim().equals(""))
                {
                    owner.showMessage("Пожалуйста, введите отправить содержание!", 2000);
                    return;
                }
                if(subType == 0)
                {
                    if(primaryField.getString().trim().equals(""))
                    {
                        owner.showMessage("Пожалуйста, введите объекта отправить!", 2000);
                        return;
                    }
                    owner.client.sendChat((byte)1, pendingText, primaryField.getString(), 0);
                } else if(subType == 1)
                {
                    if(owner.client.teamMembers.size() <= 0)
                    {
                        owner.showMessage("Вы не можете отдавать команды Команда новости!", 2000);
                        return;
                    }
                    owner.client.sendChat((byte)2, pendingText, null, 0);
                } else if(subType == 2)
                {
                    owner.client.sendChat((byte)3, pendingText, null, 0);
                } else if(subType == 3)
                {
                    owner.client.sendChat((byte)4, pendingText, null, 0);
                } else if(subType == 4)
                {
                    owner.client.sendChat((byte)5, pendingText, null, 0);
                } else if(subType == 5)
                {
                    owner.client.sendChat((byte)6, pendingText, null, 0);
                }
                GameScreen.clearChatInput();
                owner.closeForm();
                if(returnToMenu)
                    owner.openScreen((byte)10, true);
                break;

            case 2:
                pendingText = secondaryField.getString();
                if(pendingText.trim().equals(""))
                {
                    owner.showMessage("Пожалуйста, введите отправить содержание!", 2000);
                    return;
                }
                if(primaryField.getString().trim().equals(""))
                {
                    owner.showMessage("Пожалуйста, введите объекта отправить!", 2000);
                    return;
                }
                
                owner.client.sendChat((byte)1, pendingText, primaryField.getString(), owner.chatTargetId);
                GameScreen.clearChatInput();
                owner.closeForm();
                break;
            }
        }
    }

    /**
     * Fills the three fields in the type 8 mail layout order: title, recipient, body. Layouts that
     * never create thirdField leave it null.
     */
    public final void setMailFields(String title, String recipient, String body)
    {
        primaryField.setString(title);
        secondaryField.setString(recipient);
        thirdField.setString(body);
    }

    public final void itemStateChanged(Item item)
    {
        // A new class pick discards all deeper choices and resets the depth to 0. A sub-list is
        // appended only when the chosen row exists and the pick is not "Открыть".
        if(item == classChoice)
        {
            int classIndex = classChoice.getSelectedIndex();
            String classLabel = classChoice.getString(classIndex);
            // Removes form indices 8, 7 and 6 and nulls all three deeper references, so stale
            // choices can't be read on submit.
            removeItems(5, 3);
            selectionDepth = 0;
            // The class index doubles as the row number. For example, picking "Оружие...", index
            // 1, loads row 1 ("Оружие", "Доспехи", "Аксессуары"). Index 4 hits a null row and
            // opens nothing.
            if(itemGroups[classIndex] != null && !classLabel.equals("Открыть"))
            {
                subChoice = new ChoiceGroup(classLabel, Choice.POPUP, itemGroups[classIndex], null);
                append(subChoice);
                return;
            }
        } else
        if(item == subChoice)
        {
            int subIndex = subChoice.getSelectedIndex();
            String subLabel = subChoice.getString(subIndex);
            // Removes form indices 8 and 7 and nulls the two deepest references, keeping the class
            // and sub choices.
            removeItems(6, 2);
            selectionDepth = 1;
            // The next row is the class index plus the sub index. For example, class 1 with sub 2
            // ("Доспехи") gives row 3, the material list, labelled "Доспехи". Class 2 with sub 2
            // gives row 4, which is null.
            int row = classChoice.getSelectedIndex() + subIndex;
            if(itemGroups[row] != null && !subLabel.equals("Открыть"))
            {
                subSubChoice = new ChoiceGroup(subLabel, Choice.POPUP, itemGroups[row], null);
                append(subSubChoice);
                return;
            }
        } else
        if(item == subSubChoice)
        {
            int subSubIndex = subSubChoice.getSelectedIndex();
            String subSubLabel = subSubChoice.getString(subSubIndex);
            // Removes only form index 8 and the fourth-level reference; the first three levels
            // stay as set.
            removeItems(7, 1);
            selectionDepth = 2;
            // Only a third-level list labelled "Доспехи" opens a fourth level, taken from row
            // subSubIndex + 33. Row 33 is the first of the seven identical material rows, so
            // entries 1 to 6 reach rows 34 to 39 and later entries reach null rows, which open
            // nothing.
            if(subSubChoice.getLabel().equals("Доспехи") && !subSubLabel.equals("Открыть") && itemGroups[subSubIndex + 33] != null)
            {
                subSubSubChoice = new ChoiceGroup(subSubLabel, Choice.POPUP, itemGroups[subSubIndex + 33], null);
                append(subSubSubChoice);
                return;
            }
        } else
        if(item == subSubSubChoice)
            selectionDepth = 3;
    }

    // Deletes the deeper category choices that follow the given form index
    private void removeItems(int startIndex, int count)
    {
        // Walks from startIndex + count down to startIndex + 1, so deleting a higher item never
        // shifts a lower one still to be deleted. Indices at or past size() are skipped, because
        // fewer levels may be shown. For example, removeItems(5, 3) tries 8, 7, then 6.
        for(int i = startIndex + count;i > startIndex;i--)
            if(i < size())
                delete(i);

        // References are cleared by how many levels were removed: a count of 3 or more clears all
        // three, 2 clears the two deepest, and 1 clears only the fourth level. This keeps each
        // reference in step with the deleted items.
        if(startIndex >= 5)
        {
            if(subChoice != null && count >= 3)
                subChoice = null;
            if(subSubChoice != null && count >= 2)
                subSubChoice = null;
            if(subSubSubChoice != null && count >= 1)
                subSubSubChoice = null;
        }
        // Requests a garbage collection after the removed ChoiceGroups become unreachable.
        System.gc();
    }
}
