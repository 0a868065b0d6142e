package frc.emul.vectrex.ui.opengl;

import com.sun.opengl.util.Screenshot;

import frc.emul.vectrex.ui.GfxItem;
import frc.jogl.tools.FPSUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class implements some OpenGL calls and renders the vector items (points and lines)
 * received from the emulation, with optional persistence layers.
 */
public class JoglListenerBlur implements GLEventListener, IJoglRenderer {

  // Attributes :
  
  /** Default point size. */
  private static final float POINT_SIZE = 2.5F;
  /** Default line width. */
  private static final float LINE_WIDTH = 1F;
  /** GLU object for OpenGL rendering calls. */
  private static final GLU glu = new GLU();
  
  /** Shall we update the primitive sizes (point / line). */
  private boolean primitiveSizeChanged = true;
  /** The size of the point. */
  private float pointSize = POINT_SIZE;
  /** The width of the line. */
  private float lineWidth = LINE_WIDTH;
  
  /** Max number of "on" items drawn. -1 means unlimited. */
  private int maxItemsDrawn = -1;
  

  /** Shall I render the persistence (blurring effects). */
  private boolean persistence = true;
  /** Are we textured. At initial state the loading of the texture is being processed. */
  private State state = State.NOT_STARTED;
  /** Last state of anti aliasing. */
  private boolean aaState;

  /** When asked screenShotAsked is set to the wanted File for the ScreenShot. */
  private File screenShotAsked;
  /** Once a screen shot is taken, a new screen shot may be asked. */
  private File screenShotTaken;

  /** Shining factor of persistence planes. */
  public static final float PERSISTENCE = 0.25f;
  /** Vectorial persistence layers count. */
  public int VECTOR_PERSISTENCE = 20;
  /** The overlay we are using. */
  private OverlayContext overlay = new OverlayContext();
  
  /** Vectors layers, from back to front [0]: the freshest. */
  private List<GfxItem>[] items;
  
  /** The header written before saved items. */
  private static final byte[] HEADER = "".getBytes();

  
  
  
  /** 
   * Constructor.
   * 
   * @param lines The list of lines to render.
   * @param vectorPersistence The number of persistence planes.
   */
  public JoglListenerBlur( List<GfxItem> lines, int vectorPersistence ) {
    
    this.VECTOR_PERSISTENCE = vectorPersistence ;
    items = new List[ VECTOR_PERSISTENCE ];
    for( int i = VECTOR_PERSISTENCE ; --i >= 0 ; ) {
      items[i] = new ArrayList<GfxItem>();
    }
    
  }
  
  /** @see GLEventListener#init(javax.media.opengl.GLAutoDrawable) */
  public void init(GLAutoDrawable drawable) {
    
    if( state != State.NOT_STARTED ) {
      System.out.println( "* GLEventListener.init - disarded" );
    }
    else {
      System.out.println( "* GLEventListener.init" );
      this.init(drawable.getGL(), glu);
    }
    
  }

  /** @see GLEventListener#display(javax.media.opengl.GLAutoDrawable) */
  public void display(GLAutoDrawable drawable) {

    GL gl = drawable.getGL();
    if( primitiveSizeChanged ) { updatePrimitiveSizes(gl); }    
    updateAAState(gl);
    this.render(gl, glu);
    if( this.screenShotAsked != null ) {
      this.saveScreenShot( drawable );
    }
    
    // display FPS on top of anything
    if( overlay.isFpsDrawn() ) {
      FPSUtils.drawFPS(gl, glu, drawable);
    }
    
  }

  /** @see GLEventListener#reshape(javax.media.opengl.GLAutoDrawable, int, int, int, int) */
  public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {

    System.out.println( "* GLEventListener.reshape(" + width + "," + height + ")" );
    this.reshape(drawable.getGL(), glu, width, height);
    
  }
  
  /** @see GLEventListener#displayChanged(javax.media.opengl.GLAutoDrawable, boolean, boolean) */
  public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
    
    System.out.println( "* GLEventListener.displayChanged()" );
    
  }

  public synchronized void init( GL gl, GLU glu ) {

    // Force to NICEST
    gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
    gl.glHint(GL.GL_POINT_SMOOTH_HINT, GL.GL_NICEST);

    gl.glDisable(GL.GL_TEXTURE_1D);
    gl.glDisable(GL.GL_TEXTURE_2D);
    gl.glDisable(GL.GL_TEXTURE_3D);
    
    gl.glDisable(GL.GL_LIGHTING);
    gl.glDisable(GL.GL_CULL_FACE);
    gl.glDisable(GL.GL_DEPTH_TEST);
    gl.glDepthMask(false);
    
    // define the blend function we are going to use (SRC * alpha + DEST * (1 - alpha) )
    gl.glBlendFunc( GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnable( GL.GL_BLEND );
    gl.glClearColor( 0f, 0f, 0f, 1.0f);
    
  }
  
  public synchronized void reshape( GL gl, GLU glu, int width, int height ) {

    float aspectRatio = 0.8F;
    
    boolean rotated = 90 == overlay.getRotation()%180;
    float par = rotated ?
        (float) height / (width == 0 ? 1 : width) :
          (float) width  / (height == 0 ? 1 : height);
        
    // keep the aspect ratio, centering the viewport in the window
    if( rotated ? par < aspectRatio : par >= aspectRatio ) {
      int w = (int) (width - (rotated ? (height / aspectRatio) : (height * aspectRatio)));
      gl.glViewport((w >> 1), 0, (width - w), height);
    } else {
      int h = (int) (height - (rotated ? (width * aspectRatio) : (width / aspectRatio)));
      gl.glViewport(0, (h >> 1), width, (height - h));
    }
    
    // Update projection matrix
    gl.glMatrixMode(GL.GL_PROJECTION);
    gl.glLoadIdentity();
    glu.gluOrtho2D( -1.0, 1.001, -1.0, 1.001 );
    
    // Update modelview matrix
    gl.glMatrixMode(GL.GL_MODELVIEW);
    gl.glLoadIdentity();

  }
  
  public synchronized void render(GL gl, GLU glu) {

    int rotation = overlay.getRotation();
    float shining = overlay.getShininess(false);
    float pShining = overlay.getShininess(true);

    // enumerated state machine
    switch( state ) {
      
      case NOT_STARTED : 
        renderSplashScreen(gl, glu);
        state = State.LOAD_TEXTURE; // next turn...
        return;
        
      case LOAD_TEXTURE : 
        overlay.load(gl);
        state = State.INITIALISED; // begin turn...
        // fall through
        
      case INITIALISED :
        break;
        
      default :
        throw new IllegalStateException( "Unknown state "+state );
        
    }
    
    // Clear buffers
    gl.glClear(GL.GL_COLOR_BUFFER_BIT);

    // initialize model matrix
    gl.glLoadIdentity();

    // do rotation if any
    if( rotation != 0 ) {
      gl.glRotatef(rotation,0,0,1);
    }
    
    // process pre-rendering
    overlay.preRender(gl);

    // render each persistence layer, oldest first
    for( int pl = overlay.isPersistenceEnabled() ? this.items.length : 1 ; --pl >= 0 ; ) {
      
      // ensure valid opacity
      float opacity;
      if( pl > 0 ) {
        if( ! persistence ) { continue; }
        // older > more dark
        opacity = pShining*(PERSISTENCE-PERSISTENCE*(pl/(float)items.length));
      }
      else {
        opacity = shining;
      }
      
      // render points
      int last_brightness = -1;
      List<GfxItem> drawnItems = this.items[ pl ];
      int actuallyDrawnItemsCount = this.getDrawnItemsCount(drawnItems); 
      
      gl.glBegin(GL.GL_POINTS);
      for( int i = actuallyDrawnItemsCount ; --i >= 0 ;  ) {
        GfxItem item = drawnItems.get( i );
        if( item.isPoint() ) {
          int brightness = item.brightness;
          if( brightness != last_brightness ) {
            // brightness scaled by the layer opacity
            float b = opacity*(brightness/255F); 
            if( b > 1F ) { b = 1F; }
            gl.glColor3f( b, b, b );
          }
          gl.glVertex2f( item.x0, item.y0 );
        }
      }
      gl.glEnd();
      
      // render lines
      gl.glBegin(GL.GL_LINES);
      for( int i = actuallyDrawnItemsCount ; --i >= 0 ;  ) {
        GfxItem item = drawnItems.get( i );
        if( ! item.isPoint() ) {
          int brightness = item.brightness;
          if( brightness != last_brightness ) {
            last_brightness = brightness;
            // brightness scaled by the layer opacity
            float b = opacity*(brightness/255F); 
            if( b > 1F ) { b = 1F; }
            gl.glColor3f( b, b, b );
          }
          gl.glVertex2f( item.x0, item.y0 );
          gl.glVertex2f( item.x1, item.y1 );
        }
      }
      gl.glEnd();
      
    }
    
    // process post-rendering
    overlay.postRender(gl);
    
  }

  private void renderSplashScreen(GL gl, GLU glu) {
    
    gl.glClear( GL.GL_COLOR_BUFFER_BIT );
    if( ! overlay.hasTextureFile() ) { return; }
    this.renderDisk(gl);
    gl.glLineWidth(1.5f);
    gl.glColor3f( 0.9f, 1f, 0.9f );
    gl.glLoadIdentity();
    gl.glTranslatef( -0.675f, 0.6f, 0f );
    gl.glScalef( 0.1f, 0.1f, 1f );
    
    // L
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( -1f, 1f );
    gl.glVertex2f( -1f, -1f );
    gl.glVertex2f( 1f, -1f );
    gl.glEnd();
    gl.glTranslatef( 2.5f, 0f, 0f );
    
    // O
    gl.glBegin(GL.GL_LINE_LOOP);
    gl.glVertex2f( -0.7f, 1f );
    gl.glVertex2f( -1f, 0.7f );
    gl.glVertex2f( -1f, -0.7f );
    gl.glVertex2f( -0.7f, -1f );
    gl.glVertex2f( 0.7f, -1f );
    gl.glVertex2f( 1f, -0.7f );
    gl.glVertex2f( 1f, 0.7f );
    gl.glVertex2f( 0.7f, 1f );
    gl.glEnd();
    gl.glTranslatef( 2.5f, 0f, 0f );
    
    // A
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( -1f, -1f );
    gl.glVertex2f( -1f, 0.7f );
    gl.glVertex2f( -0.7f, 1f );
    gl.glVertex2f( 0.7f, 1f );
    gl.glVertex2f( 1f, 0.7f );
    gl.glVertex2f( 1f, -1f );
    gl.glEnd();
    
    // crossbar of A
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( -1f, 0f );
    gl.glVertex2f( 1f, 0f );
    gl.glEnd();
    gl.glTranslatef( 2.5f, 0f, 0f );
    
    // D
    gl.glBegin(GL.GL_LINE_LOOP);
    gl.glVertex2f( -1f, 1f );
    gl.glVertex2f( -1f, -1f );
    gl.glVertex2f( 0.7f, -1f );
    gl.glVertex2f( 1f, -0.7f );
    gl.glVertex2f( 1f, 0.7f );
    gl.glVertex2f( 0.7f, 1f );
    gl.glEnd();
    gl.glTranslatef( 1.75f, 0f, 0f );
    
    // I
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( 0f, -1f );
    gl.glVertex2f( 0f, 1f );
    gl.glEnd();
    gl.glTranslatef( 1.75f, 0f, 0f );
    
    // N
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( -1f, -1f );
    gl.glVertex2f( -1f, 1f );
    gl.glVertex2f( 1f, -1f );
    gl.glVertex2f( 1f, 1f );
    gl.glEnd();
    gl.glTranslatef( 2.5f, 0f, 0f );
    
    // G
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( 1f, 0.7f );
    gl.glVertex2f( 0.7f, 1f );
    gl.glVertex2f( -0.7f, 1f );
    gl.glVertex2f( -1f, 0.7f );
    gl.glVertex2f( -1f, -0.7f );
    gl.glVertex2f( -0.7f, -1f );
    gl.glVertex2f( 0.7f, -1f );
    gl.glVertex2f( 1f, -0.7f );
    gl.glVertex2f( 1f, 0f );
    gl.glVertex2f( 0f, 0f );
    gl.glEnd();
    
    
    // restore the configured point size and line width
    this.updatePrimitiveSizes(gl);
    
  }
  
  private void renderDisk(GL gl) {
    
    gl.glLoadIdentity();
    gl.glTranslatef( 0f, -0.3f, 0f );
    gl.glScalef( 0.55f, 0.45f, 1f );
    gl.glRotatef( (float)(Math.random()*360D-180D), 0, 0, 1 );
    
    // board
    gl.glColor4f( 0.8f, 0.8f, 1f, 0.1f );
    gl.glLineWidth(4f);
    gl.glBegin(GL.GL_LINES);
    gl.glVertex2f( -0.55f, 0.75f );
    gl.glVertex2f( 0.55f, 0.75f );
    gl.glVertex2f( -0.55f, 0.55f );
    gl.glVertex2f( 0.55f, 0.55f );
    gl.glVertex2f( -0.55f, 0.35f );
    gl.glVertex2f( 0.55f, 0.35f+0.000f );
    gl.glVertex2f( -0.55f, 0.15f+0.000f );
    gl.glVertex2f( 0.55f, 0.15f+0.000f );
    gl.glEnd();
    
    // external
    gl.glColor3f( 0.8f, 0.8f, 1f );
    gl.glLineWidth(2f);
    gl.glBegin(GL.GL_LINE_LOOP);
    gl.glVertex2f( -0.95f, 1f );
    gl.glVertex2f( -1f, 0.95f );
    gl.glVertex2f( -1f, -0.9f );
    gl.glVertex2f( -0.9f, -1f );
    gl.glVertex2f( 0.95f, -1f );
    gl.glVertex2f( 1f, -0.95f );
    gl.glVertex2f( 1f, 0.95f );
    gl.glVertex2f( 0.95f, 1f );
    gl.glEnd();
    
    // internal
    gl.glLineWidth(1.5f);
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( -0.75f, 1f );
    gl.glVertex2f( -0.75f, -0.1f );
    gl.glVertex2f( -0.7f, -0.15f );
    gl.glVertex2f( 0.7f, -0.15f );
    gl.glVertex2f( 0.75f, -0.1f );
    gl.glVertex2f( 0.75f, 1f );
    gl.glEnd();
    
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( -0.5f, -1f+0.000f );
    gl.glVertex2f( -0.5f, -0.40f );
    gl.glVertex2f( -0.45f, -0.35f );
    gl.glVertex2f( 0.7f, -0.35f );
    gl.glVertex2f( 0.75f, -0.40f );
    gl.glVertex2f( 0.75f, -1f+0.000f );
    gl.glEnd();
    
    gl.glBegin(GL.GL_LINE_LOOP);
    gl.glVertex2f( -0.38f, -0.92f );
    gl.glVertex2f( -0.15f, -0.92f );
    gl.glVertex2f( -0.15f, -0.43f );
    gl.glVertex2f( -0.38f, -0.43f );
    gl.glEnd();
    
    // small corner square
    gl.glLineWidth(1f);
    gl.glBegin(GL.GL_LINE_LOOP);
    gl.glVertex2f( 0.825f+0.000f, 0.8f );
    gl.glVertex2f( 0.825f+0.000f, 0.8f+0.1f );
    gl.glVertex2f( 0.925f-0.000f, 0.8f+0.1f );
    gl.glVertex2f( 0.925f-0.000f, 0.8f );
    gl.glEnd();
    
    float offset = 0.0f;
    gl.glBegin(GL.GL_LINE_STRIP);
    gl.glVertex2f( -0.5f-offset, -1f );
    gl.glVertex2f( -0.5f-offset, -0.40f+offset );
    gl.glVertex2f( -0.45f-offset, -0.35f+offset );
    gl.glVertex2f( 0.45f+offset, -0.35f+offset );
    gl.glVertex2f( 0.5f+offset, -0.40f+offset );
    gl.glVertex2f( 0.5f+offset, -1f );
    gl.glEnd();

    gl.glTranslatef( 0.875f, -0.875f, 0f );
    gl.glScalef( 0.065f, 0.065f, 1f );
    gl.glColor4f( 0.8f, 0.8f, 1f, 0.2f );
    gl.glBegin(GL.GL_LINE_LOOP);
    gl.glVertex2f( -0.6f, 0.8f );
    gl.glVertex2f( -0.6f, 0f );
    gl.glVertex2f( -1f, 0f );
    gl.glVertex2f( -1f, 0f );
    gl.glVertex2f( 0f, -1f );
    gl.glVertex2f( 1f, 0f );
    gl.glVertex2f( 1f, 0f );
    gl.glVertex2f( 0.6f, 0f );
    gl.glVertex2f( 0.6f, 0.8f );
    gl.glEnd();
    
  }
  
  /**
   * Enable / disable persistence rendering.
   * 
   * @param enabled true to render the persistence layers
   */
  public void drawPersistence( boolean enabled ) {
    
    this.persistence = enabled;
    
  }
  
  public synchronized void setLines(List<GfxItem> lines) {
    
    List<GfxItem> freeLines = this.items[this.VECTOR_PERSISTENCE-1];
    GfxItem.freeItems(freeLines);
    for( int i = this.VECTOR_PERSISTENCE ; --i > 0 ; ) {
      this.items[i] = this.items[i-1];
    }
    // recycle the oldest layer as the freshest one
    if( lines != null ) {
      int nLines = lines.size();
      for( int i = 0 ; i < nLines ; i++ ) {
        freeLines.add( lines.get(i) );
      }
      lines.clear();
    }
    this.items[0] = freeLines;
    
  }

  public OverlayContext getOverlay() {
    
    return this.overlay;
    
  }
  
  public synchronized boolean isInitialised() {
    
    if( state == State.INITIALISED ) {
      return true;
    }
    
    return false;
    
  }
  
  public synchronized boolean isTakingScreenShot() {
    
    if( this.screenShotTaken != null || this.screenShotAsked != null ) {
      return true;
    }
    
    return false;
    
  }
  
  public synchronized void takeScreenShot( File shotFile ) {
    
    if( ! this.isTakingScreenShot() ) {
      this.screenShotAsked = shotFile;
    }
    
  }
  
  private void saveScreenShot( GLDrawable drawable ) {
    
    synchronized( this ) {
      this.screenShotTaken = this.screenShotAsked;
      this.screenShotAsked = null;
    }
    
    int h = drawable.getHeight();
    int w = drawable.getWidth();
    try {
      Screenshot.writeToFile(this.screenShotTaken,w,h);
      System.out.println( "ScreenShot saved to \""+screenShotTaken.getCanonicalPath()+"\"" );
    } catch( Exception e ) { 
      try {
        System.err.println( "Cannot save ScreenShot to \""+screenShotTaken.getCanonicalPath()+"\", exception dumped :" );
      }
      catch( Exception e2 ) {}
      e.printStackTrace( System.err );
      // shown once drawing has finished: the display callback holds the toolkit's lock
      SwingUtilities.invokeLater( () -> JOptionPane.showMessageDialog( 
          null /* parent */, 
          "Could not save the screenshot!", 
          "ParaJVE - ScreenShot error", 
          JOptionPane.ERROR_MESSAGE ) );
    }
    finally {
      this.screenShotTaken = null;
    }
    
  }
  
  
  /**
   * Enables or disables point and line smoothing to follow the overlay's anti-alias setting.
   */
  private void updateAAState(GL gl) {

    if( aaState != overlay.isAntiAliasEnabled() ) {
      if( aaState ) { // iff was previously true (iff false at first)
        gl.glDisable(GL.GL_POINT_SMOOTH);
        gl.glDisable(GL.GL_LINE_SMOOTH);
      } else {
        gl.glEnable(GL.GL_POINT_SMOOTH);
        gl.glEnable(GL.GL_LINE_SMOOTH);
      }
      aaState = !aaState;
    }
    
  }
  
  private synchronized void updatePrimitiveSizes( GL gl ) {
    
    primitiveSizeChanged = false;
    gl.glPointSize(pointSize);
    gl.glLineWidth(lineWidth);
    
  }

  public synchronized void save( DataOutputStream dos, boolean withHeader ) throws IOException {
    
    if( ! withHeader ) {
      dos.write( HEADER );
    }
    final int n = this.items[ 0 ].size();
    dos.writeInt( n );
    for( int i = 0 ; i < n ; i++ ) {
      GfxItem item = this.items[ 0 ].get( i );
      dos.writeFloat( item.x0 );
      dos.writeFloat( item.y0 );
      dos.writeFloat( item.x1 );
      dos.writeFloat( item.y1 );
      dos.writeByte( item.brightness );
    }
    
  }

  public synchronized boolean load( DataInputStream dis, boolean withHeader ) throws IOException {
    
    GfxItem.freeItems( this.items[ 0 ] );
    int n = dis.readInt();
    while( n-- > 0 ) {
      this.items[ 0 ].add(
          GfxItem.newLine(
              dis.readFloat(), dis.readFloat(),
              dis.readFloat(), dis.readFloat(), 
              dis.readUnsignedByte() )
          );
    }
    return true;
    
  }
  
  // tells how many items to be drawn: all the items if max <0, not more than max otherwise.
  private int getDrawnItemsCount( List<?> bb ) {
    
    int n = bb.size();
    return maxItemsDrawn < 0 ? n : Math.min( n, this.maxItemsDrawn );
    
  }
  
  public int getMaxItemsDrawn() {
    
    return this.maxItemsDrawn;
    
  }
  
  public void setMaxItemsDrawn( int maxItemsDrawn ) {
    
    this.maxItemsDrawn = maxItemsDrawn;
    
  }

  /**
   * @return Returns the pointSize.
   */
  public float getPointSize() {
    
    return this.pointSize;
    
  }
  
  /**
   * @return Returns the lineWidth.
   */
  public float getLineWidth() {
    
    return this.lineWidth;
    
  }
  
  /**
   * Set the pointSize to the given value and flag that primitive size has changed.
   * @param pointSize The pointSize to set.
   */
  public void setPointSize( float pointSize ) {
    
    this.pointSize = pointSize;
    this.primitiveSizeChanged = true;
    
  }
  
  /**
   * Set the lineWidth to the given value and flag that primitive size has changed.
   * @param lineWidth The lineWidth to set.
   */
  public void setLineWidth( float lineWidth ) {
    
    this.lineWidth = lineWidth;
    this.primitiveSizeChanged = true;
    
  }
  
  private enum State {
    NOT_STARTED, 
    LOAD_TEXTURE, 
    INITIALISED
  }
  
}
