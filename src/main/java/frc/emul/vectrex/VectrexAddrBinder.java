/*
 * Reads address labels from a text resource bundled with the classes and binds each label to its
 * address. Each non-blank, non-comment line gives a label and four hex digits taken from after a
 * '$'.
 */
package frc.emul.vectrex;

import frc.emul.util.AddressBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Vectrex address binder.<br>
  * <br>
  */
public class VectrexAddrBinder extends AddressBinder
{
  //
  //
  // VectrexAddrBinder
  // Static interface
  //
  //

  /** Creates a default VectrexAddrBinder that loads the Vectrex labels. */
  public static final VectrexAddrBinder newDebugBinder()
    throws IOException
  {
    final VectrexAddrBinder db = new VectrexAddrBinder();
    db.loadVectrexBindings();
    return db;
  }

  //
  //
  // VectrexAddrBinder
  // Public interface
  //
  //

  public void loadVectrexBindings()
    throws IOException
  {
    // The stream is closed in the finally block even when parsing throws.
    final InputStream is = getClass().getClassLoader().getResourceAsStream("frc/emul/vectrex/VECTREX.I");
    try
    {
      this.parse(is);
    }
    finally
    {
      is.close();
    }
  }

  //
  //
  // VectrexAddrBinder
  // Private implementation
  //
  //

  private void parse(final InputStream is)
    throws IOException
  {
    final BufferedReader src = new BufferedReader(new InputStreamReader(is));
    String line;
    int dollar,index;
    String lbl;
    String hex;

    while ((line = src.readLine()) != null)
    {
      // Tabs become spaces and the line is trimmed, so the blank check and comment check see the
      // first real character.
      line = line.replace('\t',' ').trim();

      if (line.length() == 0)
        continue;

      index = line.charAt(0);

      // Lines starting with ';' or '*' are comment lines.
      if ((index == ';') ||
          (index == '*'))
        // Commented line : do not check values.
        continue;

      // Parsing line label.
      index = line.toUpperCase().indexOf("");
      if (index < 0)
        continue;
      // The '$' is searched from the label end onward, and a line without one is skipped.
      dollar = line.toUpperCase().indexOf('$',index);
      if (dollar < 0)
        continue;
      lbl = line.substring(0,index).trim();
      // For example, "$F000" gives the address 0xF000 (61440); invalid hex prints a message and
      // parsing goes on with the next line.
      hex = line.substring(dollar+1,dollar+5);
      try
      {
        this.bind(Integer.parseInt(hex,16),lbl);
      }
      catch (final NumberFormatException ex)
      {
        System.err.println("*** Discarding invalid address \""+hex+"\" for \""+lbl+"\"");
      }
    }
  }
}
