/*
 * Writes a Configuration as a version-2 XML document. The file-based save renames any existing
 * file to a ".tmp-backup" sibling and writes through the stream-based save. It then deletes the
 * backup on success or copies it back over the file on failure. The stream-based save prints the
 * header and root element, then calls the section writers in a fixed order through one shared
 * IndentedPrinter, whose push and pop calls must stay paired to keep nesting correct. Tags are
 * built in StringBuffers with typed appendAttribute overloads; string values pass through
 * escapeXml, and paths also get their backslashes turned into slashes.
 */
package frc.emul.config;

import frc.emul.config.data.CfgItemAuthor;
import frc.emul.config.data.CfgItemCategory;
import frc.emul.config.data.CfgItemController;
import frc.emul.config.data.CfgItemCurve;
import frc.emul.config.data.CfgItemGame;
import frc.emul.config.data.CfgItemGameInfo;
import frc.emul.config.data.CfgItemJoystick;
import frc.emul.config.data.CfgItemKey;
import frc.emul.config.data.CfgItemKeySwitch;
import frc.emul.config.data.CfgItemKeymapping;
import frc.emul.config.data.CfgItemOptions;
import frc.emul.config.data.CfgItemOverlay;
import frc.emul.config.data.CfgItemPeripheral;
import frc.emul.config.data.CfgItemRom;
import frc.emul.config.data.CfgItemSensitivity;
import frc.emul.config.data.CfgItemTiming;
import frc.emul.config.data.DevOptions;
import frc.emul.util.AttributesMap;
import frc.emul.util.Utils;
import frc.emul.vectrex.ui.Timing;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static; the constructor holds no state.
 */
public class ConfigSaver {
   public ConfigSaver() {
      super();
   }

   /**
    * Loads ConfigLoader.CONF_FILENAME and writes it back beside itself, so the output can be
    * compared with the input.
    */
   public static void main(String[] args) throws Exception {
      // in : test configuration
      String fnIn = ConfigLoader.CONF_FILENAME;

      // out : adds '-saved' before file extension
      String fnOut = fnIn.substring(0, fnIn.lastIndexOf('.')) + "-saved" + ".xml";

      // load file
      Configuration config = (new ConfigLoader()).load(fnIn);

      // save configuration
      ConfigSaver.save(config, fnOut);

      // done
      System.out.println("File saved!");
   }

   /**
    * Save a {@link Configuration} object to an XML file.
    *
    * @param config {@link Configuration} object to save
    * @param fileName name of output file
    * @return true if OK, false else
    */
   public static final boolean save(Configuration config, String fileName) {
      // sanity check
      if (fileName == null || fileName.length() == 0) {
         // Returns before touching the disk, so no backup is made and no file is created.
         System.err.println("*** Error : no configuration filename provided, aborting!");
         return false;
      }

      OutputStream out = null;
      File bkpFile = null;
      File file = new File(fileName);
      // Stays false unless the stream save returns normally; the finally block reads it to choose
      // between deleting the backup and restoring it.
      boolean result = false;

      // backup if previous file exists
      if (file.isFile()) {
         // For "vectrex.xml" the backup is "vectrex.xml.tmp-backup", in the same directory, so a
         // rename can move the file there.
         bkpFile = new File(fileName + ".tmp-backup");

         try {
            // A leftover backup that is a directory, or a file that cannot be deleted, blocks the
            // backup; bkpFile then becomes null and the original is overwritten without a copy to
            // restore.
            if (bkpFile.exists() && (!bkpFile.isFile() || !bkpFile.delete())) {
               bkpFile = null;
            }
            if (bkpFile != null) {
               // The original is moved out of the way rather than copied; if the rename fails, the
               // original stays at fileName and the FileOutputStream below truncates it.
               if (!file.renameTo(bkpFile)) {
                  bkpFile = null;
               }
            }
         } catch (Exception e) {
            // Any exception, such as a SecurityException from the file checks, simply disables the
            // backup.
            bkpFile = null;
         }
      }

      // open file for writing
      try {
         // open file
         try {
            // An opening failure is swallowed here; out stays null and the branch below reports
            // it.
            out = new FileOutputStream(fileName);
         } catch (Exception e) {
         }
         // Result stays false on this path, so the finally block copies any backup back over the
         // file.
         if (out == null) {
            System.err.println("*** Error while opening configuration file [" + fileName + "] for writting");

         } else {
            // save configuration
            try {
               // The stream save returns true or throws, so result is true only when every section
               // was written.
               result = save(config, out);
            } catch (Exception e) {
               System.err.println("*** Error while saving configuration file [" + fileName + "]");
               e.printStackTrace(System.err);
            }
         }
      } finally {
         // close file
         if (out != null) {
            try {
               // Close errors are ignored; by this point the stream save has already closed the
               // stream through its PrintStream.
               out.close();
            } catch (Exception e) {
            }
         }

         // restore
         if (bkpFile != null) {
            // On success the backup is no longer needed and is removed.
            if (result) {
               // delete backup file
               try {
                  bkpFile.delete();
               } catch (Exception e) {
               }
            } else {
               // copy backup file over the new file, then delete backup file
               try {
                  // On failure the backup contents are copied over the partly written file; if the
                  // copy throws, the delete is skipped and the backup file is left on disk.
                  Utils.copy(bkpFile, file);
                  bkpFile.delete();
               } catch (Exception e) {
               }
            }
         }
      }

      // done
      return result;
   }

   /**
    * Save a {@link Configuration} object as XML to an output stream.
    *
    * @param cfg {@link Configuration} object to save
    * @param out {@link OutputStream} to write to
    * @return true if OK
    * @throws IOException if any error has occurred
    */
   public static final boolean save(Configuration cfg, OutputStream out) throws IOException {
      // open print stream
      PrintStream stream = new PrintStream(out, true, "UTF-8");
      // Autoflush is on and the charset is UTF-8, matching the encoding declared in the XML header
      // printed next.
      IndentedPrinter pw = new IndentedPrinter(stream);
      try {
         // header
         pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
         pw.println();
         // The root carries version="2"; every section below is nested one indentation level
         // inside it.
         pw.println("<configuration version=\"2\">");
         pw.println();

         // configuration
         pw.push();
         // This call order fixes the order of elements in the file; each writer prints complete
         // elements, and most end with a blank line of their own.
         saveWindow(cfg, pw);
         saveTiming(cfg, pw);
         saveOptions(cfg, pw);
         saveKeyMapping(cfg, pw);
         saveControllers(cfg, pw);
         savePeripherals(cfg, pw);
         saveCategories(cfg, pw);
         saveAuthors(cfg, pw);
         saveSystems(cfg, pw);
         saveGames(cfg, pw);
         // Balances the push above, so the closing root tag returns to the outer indentation.
         pw.pop();

         // footer
         pw.println("</configuration>");
      } finally {
         // Closing the PrintStream also closes the caller's OutputStream.
         stream.close();
      }

      // done
      return true;
   }

   /**
    * Writes one empty element from the Rectangle, e.g. x=10, y=20, width=800, height=600 gives
    * <window x="10" y="20" width="800" height="600" />.
    */
   public static final void saveWindow(Configuration cfg, IndentedPrinter pw) throws IOException {
      Rectangle r = cfg.window;
      StringBuffer b = new StringBuffer("<window");
      appendAttribute(b, "x", r.x);
      appendAttribute(b, "y", r.y);
      appendAttribute(b, "width", r.width);
      appendAttribute(b, "height", r.height);
      pw.println(b.append(" />"));
   }

   public static final void saveTiming(Configuration cfg, IndentedPrinter pw) throws IOException {
      CfgItemTiming cfgTiming = cfg.timing;
      StringBuffer b = new StringBuffer("<timing");
      // The method ID is always written, even when the switch below adds nothing.
      appendAttribute(b, "method", cfgTiming.getMethodID());
      // Only the attributes of the active method are written: fixed FPS writes fps and nanos,
      // fixed delay writes delay, any other method writes just its ID.
      switch (cfgTiming.method) {
         case Timing.FIXED_FPS -> {
            appendAttribute(b, "fps", cfgTiming.fps);
            appendAttribute(b, "nanos", cfgTiming.useNano);
         }

         case Timing.FIXED_DELAY -> {
            // The long delay goes through the String overload because no long overload exists;
            // escapeXml leaves the digits unchanged.
            appendAttribute(b, "delay", Long.toString(cfgTiming.nsDelay));
         }
         default -> {
         }
      }
      pw.println(b.append(" />"));
   }

   /**
    * Writes three sibling elements (display, sound, debug) from one reused buffer.
    */
   public static final void saveOptions(Configuration cfg, IndentedPrinter pw) throws IOException {
      CfgItemOptions options = cfg.options;
      StringBuffer b = new StringBuffer();

      // display
      b.append("<display");
      appendAttribute(b, "aa", options.display_antialiasing);
      appendAttribute(b, "overlay", options.display_overlay);
      appendAttribute(b, "persistent", options.display_persistence);
      appendAttribute(b, "fullscreen", options.display_fullscreen);
      appendAttribute(b, "rotation", options.display_rotation);
      pw.println(b.append(" />"));

      // sound
      b.setLength(0);
      // The buffer was cleared just before, so the display attributes do not leak into the sound
      // element; the same holds before the debug element.
      b.append("<sound");
      appendAttribute(b, "enabled", options.snd_enabled);
      appendAttribute(b, "samplingRate", options.snd_samplingFreq);
      appendAttribute(b, "volume", options.snd_volume);
      pw.println(b.append(" />"));

      // debug
      b.setLength(0);
      b.append("<debug");
      appendAttribute(b, "showFps", options.showFps);
      appendAttribute(b, "debugFeatures", options.debugMode);
      // devMode comes from the static DevOptions field, not from the Configuration passed in.
      appendAttribute(b, "devMode", DevOptions.devMode);
      pw.println(b.append(" />"));
      pw.println();
   }

   /**
    * Global binds come first, then the two joysticks, the keyboard switch device and the mouse
    * sensitivity; binds whose key has no string form are omitted, so the count of bind elements
    * can vary.
    */
   public static final void saveKeyMapping(Configuration cfg, IndentedPrinter pw) throws IOException {
      pw.println("<keymapping>");
      pw.push();

      CfgItemKeymapping keyMapping = cfg.keyMapping;
      saveBind(pw, "exit", keyMapping.keyExit);
      saveBind(pw, "menu", keyMapping.keyMenu);
      saveBind(pw, "pause", keyMapping.keyPause);
      saveBind(pw, "reset", keyMapping.keyReset);
      saveBind(pw, "screenshot", keyMapping.keySnapShot);
      saveJoyMapping(keyMapping.joy1, "joy1", pw);
      saveJoyMapping(keyMapping.joy2, "joy2", pw);
      // "KEYBOARD" is written verbatim as the device id attribute.
      saveDeviceMapping(keyMapping.keyboard, "KEYBOARD", pw);
      // The mouse element is always written, since its sensitivity is saved with force set to
      // true.
      saveMouseMapping(keyMapping.analogMouseSensitivity, pw);

      pw.pop();
      pw.println("</keymapping>");
      pw.println();
   }

   public static final void saveControllers(Configuration cfg, IndentedPrinter pw) throws IOException {
      CfgItemController[] array = cfg.getControllers();

      StringBuffer b = new StringBuffer("<controllers");
      // enabled is the inverse of isControllersDisabled, e.g. disabled controllers give
      // enabled="false".
      appendAttribute(b, "enabled", !cfg.isControllersDisabled());
      // With no controllers the element closes itself and carries only the enabled attribute.
      if (array.length == 0) {
         pw.println(b.append(" />"));
         pw.println();
         return;
      }
      pw.println(b.append('>'));

      pw.push();
      for (int i = 0; i < array.length; i++) {
         // Controllers whose direction mode is UNDEFINED write nothing, so a non-empty array can
         // still yield an open and close pair with no children.
         saveController(array[i], pw);
      }
      pw.pop();

      pw.println("</controllers>");
      pw.println();
   }

   public static final void saveController(CfgItemController controller, IndentedPrinter pw) throws IOException {
      // ignore empty controller
      if (CfgItemController.DirControl.UNDEFINED == controller.dirMode) {
         return;
      }

      // controller
      StringBuffer b = new StringBuffer("<controller");
      appendAttribute(b, "id", controller.getID());
      pw.println(b.append(">"));
      pw.push();

      // direction
      StringBuffer bDir = new StringBuffer("<direction");
      switch (controller.dirMode) {
         case AXIS -> {
            appendAttribute(bDir, "mode", "axis");
            // The sign marks inversion and the axis ID follows it, e.g. invertX true with axisXID
            // 1 gives horizontal="-1".
            appendAttribute(bDir, "horizontal", (controller.invertX ? "-" : "+") + controller.axisXID);
            appendAttribute(bDir, "vertical", (controller.invertY ? "-" : "+") + controller.axisYID);
         }

         case POV -> {
            appendAttribute(bDir, "mode", "POV");
            appendAttribute(bDir, "id", controller.povID);
         }

         case BTNS -> {
            // Button-based direction is saved under the mode name "digital".
            appendAttribute(bDir, "mode", "digital");
            appendAttribute(bDir, "left", controller.leftID);
            appendAttribute(bDir, "right", controller.rightID);
            appendAttribute(bDir, "up", controller.upID);
            appendAttribute(bDir, "down", controller.downID);
         }
         // Any other mode leaves the direction element without a mode attribute.
         default -> {
         }
      }

      // write <direction> tag
      if (controller.sensitivity.isDefault() && controller.response.isDefault()) {
         // When both sensitivity and response are at their defaults there are no children, so the
         // element closes itself.
         pw.println(bDir.append(" />"));
      } else {
         // At least one of the two differs; the helpers skip whichever one is still default, so
         // only the non-default sub-tags appear.
         pw.println(bDir.append('>'));
         pw.push();

         // write sub-tags
         saveSensitivity(controller.sensitivity, pw, false);
         saveCurve(controller.response, pw, "response");

         pw.pop();
         pw.println("</direction>");
      }

      // buttons
      for (int i = 0; i < 4; i++) {
         StringBuffer bButton = new StringBuffer("<button");
         appendAttribute(bButton, "index", i + 1);
         appendAttribute(bButton, "id", controller.buttonID[i]);
         pw.println(bButton.append(" />"));
      }
      pw.pop();
      pw.println("</controller>");
   }

   public static final void savePeripherals(Configuration cfg, IndentedPrinter pw) throws IOException {
      pw.println("<peripherals>");
      pw.push();

      // Two ports are written, indexes 0 and 1, named "gameport1" and "gameport2"; portsDevices
      // needs both entries to be non-null.
      for (int i = 0; i <= 1; i++) {
         CfgItemPeripheral peripheral = cfg.portsDevices[i];
         String deviceID = peripheral.deviceID;
         String gamePortID = "gameport" + (i + 1);

         // open tag
         StringBuffer b = new StringBuffer("<peripheral");

         // attributes
         appendAttribute(b, "port", gamePortID);
         // A null deviceID reaches the String overload and is written as the text null.
         appendAttribute(b, "device", deviceID);

         // custom parameters
         appendAttributes(b, peripheral.attrs);

         // close tag
         pw.println(b.append(" />"));
      }
      pw.pop();

      pw.println("</peripherals>");
      pw.println();
   }

   /**
    * The default attribute is written only when a default category exists; the element is always
    * opened and closed, even with no categories.
    */
   public static final void saveCategories(Configuration cfg, IndentedPrinter pw) throws IOException {
      final CfgItemCategory defaultCategory = cfg.getDefaultCategory();

      final StringBuffer b = new StringBuffer("<categories");
      if (defaultCategory != null) {
         appendAttribute(b, "default", defaultCategory.getID());
      }
      pw.println(b.append('>'));

      pw.push();
      for (CfgItemCategory category : cfg.categories) {
         StringBuffer bInner;

         bInner = new StringBuffer("<category");
         appendAttribute(bInner, "id", category.getID());
         appendAttribute(bInner, "name", category.name);
         pw.println(bInner.append(" />"));
      }
      pw.pop();

      pw.println("</categories>");
      pw.println();
   }

   /**
    * Same layout as the categories section, with an optional url attribute on each author.
    */
   public static final void saveAuthors(Configuration cfg, IndentedPrinter pw) throws IOException {
      final CfgItemAuthor defaultAuthor = cfg.getDefaultAuthor();

      final StringBuffer b = new StringBuffer("<authors");
      if (defaultAuthor != null) {
         appendAttribute(b, "default", defaultAuthor.getID());
      }
      pw.println(b.append('>'));

      pw.push();
      for (CfgItemAuthor author : cfg.authors) {
         StringBuffer bInner;

         bInner = new StringBuffer("<author");
         appendAttribute(bInner, "id", author.getID());
         appendAttribute(bInner, "name", author.name);
         // A null url omits the attribute rather than writing the text null.
         if (author.url != null) {
            appendAttribute(bInner, "url", author.url);
         }
         pw.println(bInner.append(" />"));
      }
      pw.pop();

      pw.println("</authors>");
      pw.println();
   }

   /**
    * Same layout again; a null or blank ROM path omits the path attribute through appendPath.
    */
   public static final void saveSystems(Configuration cfg, IndentedPrinter pw) throws IOException {
      final CfgItemRom defaultSystemRom = cfg.getDefaultSystemRom();

      final StringBuffer b = new StringBuffer("<systems");
      if (defaultSystemRom != null) {
         appendAttribute(b, "default", defaultSystemRom.getID());
      }
      pw.println(b.append('>'));

      pw.push();
      for (CfgItemRom rom : cfg.systems) {
         StringBuffer bInner;

         bInner = new StringBuffer("<rom");
         appendAttribute(bInner, "id", rom.getID());
         appendAttribute(bInner, "name", rom.name);
         appendPath(bInner, "path", rom.path);
         pw.println(bInner.append(" />"));
      }
      pw.pop();

      pw.println("</systems>");
      pw.println();
   }

   /**
    * Picked and built games appear only as attributes of the games element, as cartridge paths
    * converted by Utils.getRelativePath; every other game gets a full game element.
    */
   public static final void saveGames(Configuration cfg, IndentedPrinter pw) throws IOException {
      final CfgItemGame pickedGame = cfg.getPickedGame();
      final CfgItemGame builtGame = cfg.getBuiltGame();
      final CfgItemGame selectedGame = cfg.getSelectedGame();

      final StringBuffer b = new StringBuffer("<games");
      if (selectedGame != null) {
         appendAttribute(b, "selected", selectedGame.getID());
      }
      if (pickedGame != null) {
         // The converted path also passes through appendPath, which drops it if blank and
         // normalizes slashes.
         appendPath(b, "picked", Utils.getRelativePath(pickedGame.cartridgePath));
      }
      if (builtGame != null) {
         appendPath(b, "source", Utils.getRelativePath(builtGame.cartridgePath));
      }
      pw.println(b.append('>'));

      pw.push();
      for (CfgItemGame game : cfg.games) {
         // Skipping here keeps picked and built games from being written twice.
         if (game.picked || game.built) {
            continue;
         }
         StringBuffer bInner;

         bInner = new StringBuffer("<game");
         appendAttribute(bInner, "id", game.getID());
         appendAttribute(bInner, "name", game.name);
         // A blank line separates each game block from the one before it.
         pw.println();
         pw.println(bInner.append(">"));

         pw.push();
         bInner = new StringBuffer("<roms");
         // A game using the default system ROM stores ConfigConstants.ID_ROM_DEFAULT instead of an
         // ID, so systemRom is read only when systemRomDefault is false.
         appendAttribute(bInner, "system", game.systemRomDefault ? ConfigConstants.ID_ROM_DEFAULT : game.systemRom.getID());
         final String crgPath = game.cartridgePath;
         // The cartridge attribute is left out for a null path; appendPath also drops a blank one.
         if (crgPath != null) {
            appendPath(bInner, "cartridge", crgPath);
         }
         pw.println(bInner.append(" />"));

         // The info element is written only when hasInfo reports something to save; category and
         // author are left out while they are the defaults, and the text fields only when null.
         if (game.info.hasInfo()) {
            bInner = new StringBuffer("<info");
            final CfgItemGameInfo gameInfo = game.info;
            if (!gameInfo.category.isDefault) {
               appendAttribute(bInner, "category", gameInfo.category.getID());
            }
            if (!gameInfo.author.isDefault) {
               appendAttribute(bInner, "author", gameInfo.author.getID());
            }
            appendNonNullAttribute(bInner, "version", gameInfo.version);
            appendNonNullAttribute(bInner, "date", gameInfo.date);
            appendNonNullAttribute(bInner, "doc", gameInfo.docPath);
            appendNonNullAttribute(bInner, "screenshot", gameInfo.picPath);
            appendNonNullAttribute(bInner, "comments", gameInfo.comments);
            pw.println(bInner.append(" />"));
         }

         // custom overlay for game
         {
            final CfgItemOverlay gameOverlay = game.overlay;
            // The overlay element appears only when it differs from the default overlay.
            if (!gameOverlay.isDefault()) {
               bInner = new StringBuffer("<overlay");
               appendAttribute(bInner, "tx", gameOverlay.tx);
               appendAttribute(bInner, "ty", gameOverlay.ty);
               appendAttribute(bInner, "sx", gameOverlay.sx);
               appendAttribute(bInner, "sy", gameOverlay.sy);
               appendAttribute(bInner, "passes", gameOverlay.passes);
               appendAttribute(bInner, "mipmap", gameOverlay.mipmap);
               appendPath(bInner, "path", gameOverlay.path);
               pw.println(bInner.append(" />"));
            }
         }

         // persistence effect
         {
            // Persistence and shininess are always written for each game, whatever their values.
            bInner = new StringBuffer("<persistence");
            appendAttribute(bInner, "enabled", game.persistence.enabled);
            appendAttribute(bInner, "history", game.persistence.history);
            pw.println(bInner.append(" />"));
         }

         // shininess settings
         {
            bInner = new StringBuffer("<shininess");
            appendAttribute(bInner, "normal", game.shininess.normal);
            appendAttribute(bInner, "blurred", game.shininess.blurred);
            pw.println(bInner.append(" />"));
         }
         // Balances the push after the game element was opened.
         pw.pop();

         pw.println("</game>");

      }
      pw.pop();

      // The blank line before the closing tag mirrors the one printed ahead of each game.
      pw.println();
      pw.println("</games>");
      pw.println();
   }

   /**
    * Unlike a controller's direction, the mouse sensitivity is written even at its defaults,
    * because force is true.
    */
   public static final void saveMouseMapping(CfgItemSensitivity mouseSensitivity, IndentedPrinter pw) throws IOException {
      pw.println("<mouse>");
      pw.push();
      saveSensitivity(mouseSensitivity, pw, true);
      pw.pop();
      pw.println("</mouse>");
   }

   public static final void saveDeviceMapping(CfgItemKeySwitch item, String deviceID, IndentedPrinter pw) throws IOException {
      // The device ID is concatenated into the tag without escaping.
      pw.println("<device id=\"" + deviceID + "\">");
      pw.push();

      saveBind(pw, "on", item.keyON);
      saveBind(pw, "off", item.keyOFF);

      pw.pop();
      pw.println("</device>");
   }

   public static final void saveJoyMapping(CfgItemJoystick item, String joyID, IndentedPrinter pw) throws IOException {
      // Eight binds, four buttons then four directions; each missing key is skipped by saveBind.
      pw.println("<joystick id=\"" + joyID + "\">");
      pw.push();

      saveBind(pw, "button1", item.keyBtn1);
      saveBind(pw, "button2", item.keyBtn2);
      saveBind(pw, "button3", item.keyBtn3);
      saveBind(pw, "button4", item.keyBtn4);

      saveBind(pw, "up", item.keyUp);
      saveBind(pw, "down", item.keyDown);
      saveBind(pw, "left", item.keyLeft);
      saveBind(pw, "right", item.keyRight);

      pw.pop();
      pw.println("</joystick>");
   }

   /**
    * The getString(false) result decides everything: null means nothing is written, otherwise one
    * bind element pairs the action id with the key string.
    */
   public static final void saveBind(IndentedPrinter pw, String id, CfgItemKey item) throws IOException {
      String keyID = item.getString(false);
      if (keyID != null) {
         StringBuffer b = new StringBuffer("<bind");
         appendAttribute(b, "id", id);
         appendAttribute(b, "key", keyID);
         pw.println(b.append(" />"));
      }
   }

   /**
    * Writes nothing for a default curve; otherwise writes an element with an active attribute and
    * one curve child per point, self-closing when the point list is empty.
    */
   public static final void saveCurve(CfgItemCurve item, IndentedPrinter pw, String name) throws IOException {
      // ignore default values
      if (item.isDefault()) {
         return;
      }

      // buffer
      StringBuffer buffer = new StringBuffer("<" + name);
      List<Point2D.Float> list = item.getPoints();

      // attributes
      appendAttribute(buffer, "active", item.isActive());

      // close tag if no points
      buffer.append(list.isEmpty() ? " />" : ">");
      // The StringBuffer is printed as is, already ending in " />" or ">".
      pw.println(buffer);

      // if no points to save
      if (list.isEmpty()) {
         return;
      }

      // push level
      pw.push();

      // save all points
      for (Iterator<Point2D.Float> it = list.iterator(); it.hasNext();) {
         Point2D.Float p = it.next();

         // tag & attributes
         buffer = new StringBuffer("<curve");
         // The float overload prints Java's float text, e.g. 0.5f is written as "0.5".
         appendAttribute(buffer, "x", p.x);
         appendAttribute(buffer, "y", p.y);

         // close tag
         pw.println(buffer.append(" />"));
      }

      // pop level
      pw.pop();

      // close tag
      pw.println("</" + name + ">");
   }

   /**
    * With force false a default sensitivity is skipped; with force true both axes are always
    * written.
    */
   public static final void saveSensitivity(CfgItemSensitivity sensitivity, IndentedPrinter pw, boolean force) throws IOException {
      // ignore default values
      if (!force) {
         if (sensitivity.isDefault()) {
            return;
         }
      }

      // buffer
      StringBuffer b = new StringBuffer("<sensitivity");

      // attributes
      appendAttribute(b, "horizontal", sensitivity.axisX);
      appendAttribute(b, "vertical", sensitivity.axisY);

      // close tag
      pw.println(b.append(" />"));
   }

   /**
    * Unlike the plain String overload, a null value leaves the buffer untouched.
    */
   private static final void appendNonNullAttribute(StringBuffer b, String name, String value) {
      if (value != null) {
         appendAttribute(b, name, value);
      }
   }

   /**
    * A null value comes back from escapeXml as null, and StringBuffer.append then writes the text
    * null; appendNonNullAttribute and appendPath skip the attribute instead.
    */
   private static final void appendAttribute(StringBuffer b, String name, String value) {
      b.append(' ');
      b.append(name);
      b.append('=');
      b.append('"');
      b.append(escapeXml(value));
      b.append('"');
   }

   /**
    * Numbers and booleans cannot contain markup characters, so the three non-String overloads
    * append their values without escaping.
    */
   private static final void appendAttribute(StringBuffer b, String name, float value) {
      b.append(' ');
      b.append(name);
      b.append('=');
      b.append('"');
      b.append(value);
      b.append('"');
   }

   private static final void appendAttribute(StringBuffer b, String name, int value) {
      b.append(' ');
      b.append(name);
      b.append('=');
      b.append('"');
      b.append(value);
      b.append('"');
   }

   private static final void appendAttribute(StringBuffer b, String name, boolean value) {
      b.append(' ');
      b.append(name);
      b.append('=');
      b.append('"');
      b.append(value);
      b.append('"');
   }

   /**
    * A null map adds nothing; each value goes through appendNonNullAttribute, so null entries are
    * dropped.
    */
   private static final void appendAttributes(StringBuffer b, AttributesMap attributesMap) {
      if (attributesMap != null) {
         for (Iterator<String> it = attributesMap.keySet().iterator(); it.hasNext();) {
            String name = it.next();
            String value = attributesMap.get(name);
            appendNonNullAttribute(b, name, value);
         }
      }
   }

   /**
    * Appends a path attribute, with backslashes replaced by slashes.
    */
   private static final void appendPath(StringBuffer b, String name, String value) {
      // sanity check
      if (value == null || "".equals(value.trim())) {
         // Null, empty and whitespace-only paths omit the attribute entirely, including its name.
         return;
      }

      // build buffer
      b.append(' ');
      b.append(name);
      b.append('=');
      b.append('"');

      // replace backslashes by slashes
      value = value.replace('\\', '/');

      // Slashes are replaced before escaping, e.g. "roms\game&1.bin" becomes
      // "roms/game&amp;1.bin".
      b.append(escapeXml(value));
      b.append('"');
   }

   // escapes characters that would break a double-quoted XML attribute value
   private static final String escapeXml(String value) {
      // Null passes through unchanged, so callers must handle it.
      if (value == null) {
         return null;
      }
      // Ampersand is replaced first so the entities added by the later replacements are not
      // escaped a second time, e.g. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
      return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }
}
