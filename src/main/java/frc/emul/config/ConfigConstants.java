/*
 * Collects string constants named as configuration keys (KEY_), attributes (ATTR_) and identifiers
 * (ID_), plus a format version and a set of reserved game identifiers. Because interface fields
 * are implicitly public static final, any class that implements ConfigConstants can use these
 * names unqualified.
 */
package frc.emul.config;

public interface ConfigConstants {

    /**
     * A compile-time int constant, so code compiled against it inlines the value rather than
     * reading the field.
     */
    int CONF_VERSION = 2;

    /**
     * These three values are gathered together in RESERVED_GAMEIDS below.
     */
    String GAMEID_SOURCE = "SOURCE";
    String GAMEID_PICKED = "PICKED";
    String GAMEID_SELECTED = "SELECTED";
    
    /**
     * Built from the three GAMEID_ constants in the order SOURCE, PICKED, SELECTED.
     */
    String[] RESERVED_GAMEIDS = new String[] { GAMEID_SOURCE, GAMEID_PICKED, GAMEID_SELECTED };

    /**
     * Default game identifier; its value is not one of the entries in RESERVED_GAMEIDS.
     */
    String DEFAULT_GAMEID = "MINESTORM";

    
    String KEY_CONFIG = "configuration";

    String KEY_KEYMAPPING = "keymapping";
    String KEY_SYSTEMS = "systems";
    String KEY_PERIPHERALS = "peripherals";
    String KEY_GAMES = "games";
    String KEY_CATEGORIES = "categories"; 
    String KEY_CATEGORY = "category";
    String KEY_GAME = "game";
    String KEY_ROM = "rom";
    String KEY_CONTROLLER = "controller";

    String KEY_AUTHOR = "author";
    /**
     * Appending the char 's' forms the plural, so KEY_AUTHORS is "authors", KEY_CONTROLLERS is
     * "controllers" and KEY_ROMS is "roms"; each is still a compile-time constant.
     */
    String KEY_AUTHORS = KEY_AUTHOR + 's';
    String KEY_CONTROLLERS = KEY_CONTROLLER + 's';
    String KEY_PERIPHERAL = "peripheral";
    String KEY_ROMS = KEY_ROM + 's';
    
    String KEY_BIND = "bind";

    String KEY_CURVE = "curve";
    String ATTR_ROTATION = "rotation";
    

    String KEY_DIRECTION = "direction";
    String KEY_BUTTON = "button";
    String KEY_SENSITIVITY = "sensitivity";
    String KEY_MOUSE = "mouse";
    
    String KEY_DEBUG = "debug";
        /**
         * The extra indentation here and below is only visual; these are ordinary top-level
         * constants of the interface like the rest.
         */
        String KEY_RESPONSE = "response";
        String KEY_INFO = "info";
    
        String KEY_OVERLAY = "overlay";
        String KEY_PERSIST = "persistence";
        String KEY_SHININESS = "shininess";
    
    String KEY_SOUND = "sound";
    
    String KEY_TIMING = "timing";
        String KEY_WINDOW = "window";
        String KEY_DISPLAY = "display";

    String KEY_DEVICE = "device";
    String KEY_JOYSTICK = "joystick";


    String ATTR_VERSION = "version";
    String ATTR_DATE = "date";
    String ATTR_COMMENTS = "comments";
    String ATTR_HISTORY = "history";
    String ATTR_SOURCE = "source";
    String ATTR_DELAY = "delay";
    String ATTR_PATH = "path";

    String ATTR_NAME = "name";
    String ATTR_URL = "url";
    String ATTR_DOC = "doc";
    String ATTR_BLURRED = "blurred";
    String ATTR_FULLSCREEN = "fullscreen";

    String ATTR_CARTRIDGE = "cartridge";
    String ATTR_SYSTEM = "system";
    /**
     * ATTR_DEVICE shares the value "device" with KEY_DEVICE, and ATTR_OVERLAY shares "overlay"
     * with KEY_OVERLAY, so a plain string comparison cannot tell a key from its attribute
     * counterpart.
     */
    String ATTR_DEVICE = "device";
    String ATTR_MAIN = "main";

    String ATTR_INDEX = "index";
    String ATTR_PORT = "port";

    String ATTR_DEFAULT = "default";
    String ATTR_NORMAL = "normal";
    String ATTR_MODE = "mode";

    String ATTR_METHOD = "method";
    String ATTR_KEY = "key";
    String ATTR_ACTIVE = "active";
    String ATTR_SELECTED = "selected";

    String ATTR_FPS = "fps";
    String ATTR_ANTIALIAS = "aa";
    String ATTR_OVERLAY = "overlay";
    String ATTR_POS_X = "x";
    String ATTR_POS_Y = "y";
    String ATTR_POS_W = "width";
    String ATTR_POS_H = "height";
    
    String ATTR_VOLUME = "volume";

    String ATTR_DEVMODE = "devMode";
    String ATTR_DEBUGMODE = "debugFeatures";
    String ATTR_SCREENSHOT = "screenshot";

    String ATTR_ENABLED = "enabled";
    /**
     * Differs from KEY_PERSIST, whose value is "persistence", so the two names are not
     * interchangeable.
     */
    String ATTR_PERSIST = "persistent";
    String ATTR_ID = "id";
    String ATTR_NANOS = "nanos";
    String ATTR_PICKED = "picked";
    String ATTR_SAMPFREQ = "samplingRate";
    String ATTR_SHOWFPS = "showFps";

    
    String ID_ROM_DEFAULT = "DEFAULT";

    /**
     * One declaration with several declarators; each name is still its own public static final
     * String.
     */
    String ATTR_DIR_DOWN = "down",
           ATTR_DIR_HORIZ = "horizontal",
           ATTR_DIR_LEFT = "left",
           ATTR_DIR_RIGHT = "right",
           ATTR_DIR_UP = "up",
           ATTR_DIR_VERT = "vertical";
        


    /**
     * ID_KEY_UP, ID_KEY_DOWN, ID_KEY_LEFT and ID_KEY_RIGHT hold the same strings as their
     * ATTR_DIR_ counterparts, and ID_KEY_SNAPSHOT equals ATTR_SCREENSHOT, so wherever only the
     * string is compared these names match each other.
     */
    String ID_KEY_PAUSE = "pause",
           ID_KEY_MENU = "menu",
           ID_KEY_RESET = "reset",
           ID_KEY_SNAPSHOT = "screenshot",
           ID_KEY_EXIT = "exit",
           ID_KEY_JOY1 = "joy1",
           ID_KEY_JOY2 = "joy2",
           ID_KEY_BTN1 = "button1",
           ID_KEY_BTN2 = "button2",
           ID_KEY_BTN3 = "button3",
           ID_KEY_BTN4 = "button4",
           ID_KEY_UP = "up",
           ID_KEY_DOWN = "down",
           ID_KEY_LEFT = "left",
           ID_KEY_RIGHT = "right",
           ID_KEY_GAMEPORT = "gameport";

    String ID_SWITCH_ON = "on",
           ID_SWITCH_OFF = "off";
           


    /**
     * ID_DIRMODE_BTNS holds "digital" rather than a form of its own name, and ID_DIRMODE_POV is
     * upper case, so an exact equality check has to use these precise strings.
     */
    String ID_DIRMODE_AXIS = "axis",
           ID_DIRMODE_BTNS = "digital",
           ID_DIRMODE_POV = "POV";

}
