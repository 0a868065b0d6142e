/*
 * Draws a frames-per-second counter as outlined text in the bottom-left corner of a JOGL drawable.
 * drawFPS is meant to run once per rendered frame: each call counts a frame, and about once a
 * second the rate is recomputed into a cached string. It switches to a pixel-space projection,
 * prints the text, then restores the caller's projection but leaves MODELVIEW as identity. An
 * optional second line shows external_frames, which other code increments and which is read and
 * reset whenever the main rate refreshes.
 */
package frc.jogl.tools;

import com.sun.opengl.util.GLUT;

import frc.emul.config.data.DevOptions;

import javax.media.opengl.GL;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.glu.GLU;

/** Utilities for displaying FPS ratios
 * 
 */
public class FPSUtils {
   /**
    * While false, the millisecond clock is used and the nanosecond path never runs.
    */
   private static final boolean USE_HIRES_TIMER = false;

   /** Display FPS information in the corner of the Jogl canvas.
    * This method will save modify and the restore the GL_PROJECTION matrix.
    * It will also use MODELVIEW.
    */
   public static void drawFPS(GL gl, GLU glu, GLDrawable drawable){
      // 2D projection with the origin at the bottom left of the drawable
      gl.glMatrixMode(GL.GL_PROJECTION);
      // Saves the caller's projection, which the pop after printing restores.
      gl.glPushMatrix();
      gl.glLoadIdentity();
      glu.gluOrtho2D(0, drawable.getWidth(), 0, drawable.getHeight());
      gl.glMatrixMode(GL.GL_MODELVIEW);
      gl.glLoadIdentity();

      if (USE_HIRES_TIMER) {
         computeNanosFPS();
      }
      else {
         computeMillisFPS();
      }
      print(gl, 5,   5, fps_str);
      if (DevOptions.showExternalFPS) print(gl, 5,  18, external_fps);
      
      gl.glMatrixMode(GL.GL_PROJECTION);
      gl.glPopMatrix();
      gl.glMatrixMode(GL.GL_MODELVIEW);
   }

   private static void print(GL gl, int x, int y, String string) {
      int len, i;

      len = string.length();
      // black halo drawn around the text first, then the text in white on top
      gl.glColor3f(0.0f, 0.0f, 0.0f);
      // The four offset black passes form a one-pixel outline so the white text stays readable on
      // any background.
      gl.glRasterPos2i(x + 1, y);
      for (i = 0; i < len; i++) {
         glut.glutBitmapCharacter(GLUT.BITMAP_HELVETICA_12, string.charAt(i));
      }
      gl.glColor3f(0.0f, 0.0f, 0.0f);
      gl.glRasterPos2i(x - 1, y);
      for (i = 0; i < len; i++) {
         glut.glutBitmapCharacter(GLUT.BITMAP_HELVETICA_12, string.charAt(i));
      }
      gl.glColor3f(0.0f, 0.0f, 0.0f);
      gl.glRasterPos2i(x, y - 1);
      for (i = 0; i < len; i++) {
         glut.glutBitmapCharacter(GLUT.BITMAP_HELVETICA_12, string.charAt(i));
      }
      gl.glColor3f(0.0f, 0.0f, 0.0f);
      gl.glRasterPos2i(x, y + 1);
      for (i = 0; i < len; i++) {
         glut.glutBitmapCharacter(GLUT.BITMAP_HELVETICA_12, string.charAt(i));
      }
      gl.glColor3f(1.0f, 1.0f, 1.0f);
      gl.glRasterPos2i(x, y);
      for (i = 0; i < len; i++) {
         glut.glutBitmapCharacter(GLUT.BITMAP_HELVETICA_12, string.charAt(i));
      }
   }

   private static String external_fps="";
   public static int external_frames = 0;

   private static String toString(int value) {
	   // The recursive call sees external_frames already reset to zero, so it does not recurse
	   // again; the count covers the roughly one-second refresh interval.
	   if (DevOptions.showExternalFPS && external_frames > 0) {
		   int frames = external_frames;
		   external_frames = 0;
		   external_fps = toString(frames);
	   }
       try {
           // Values 0 to 200 come from the cache; others build a new string.
           return FPS_ARRAY[value];
       } catch (IndexOutOfBoundsException e) {
           return Integer.toString(value);
       }
   }

   private static int fps_frame;
   private static long fps_time;
   private static long fps_timebase;

   private static long fps_initTime;
   private static int fps_int = 0;
   private static String fps_str = "";

   private static void computeMillisFPS() {
      fps_frame++;
      fps_time = System.currentTimeMillis() - fps_initTime;
      // For example, 61 frames over 1016 ms gives 61*1000/1016 = 60.03, truncated to 60; the frame
      // count then resets and the baseline moves.
      if (fps_time - fps_timebase > 1 * 1000) {
         fps_int = (int) (fps_frame * 1000.0 / (fps_time - fps_timebase));
         fps_timebase = fps_time;
         fps_frame = 0;
         fps_str = toString(fps_int);
      }
   }

   private static void computeNanosFPS() {
      fps_frame++;
      fps_time = System.nanoTime() - fps_initTime;
      if (fps_time - fps_timebase > 1000000000L) {
         fps_int = (int) (fps_frame * 1E9 / (fps_time - fps_timebase));
         fps_timebase = fps_time;
         fps_frame = 0;
         fps_str = toString(fps_int);
      }
   }
   
   private static GLUT glut = new GLUT();

   /** Pre-allocate integer to string values in order to avoid String creations */
   private static final String[] FPS_ARRAY = new String[201];
   static {
       for (int i=0; i<FPS_ARRAY.length; i++) {
           FPS_ARRAY[i] = Integer.toString(i);
       }
   }

}
