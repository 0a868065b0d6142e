/*
 * Draws and edits a joystick response curve on a square canvas, keeping 1 to 4 editable points in
 * the -1..1 range between fixed corner points (-1,-1) and (1,1) and drawing them as a Catmull-Rom
 * spline. loadCurve and saveCurve convert between the configuration list, stored in 0..1, and the
 * points array. updateCalibration turns the current points into a curve for the joystick and the
 * response grid. The checkbox, combo box and mouse handlers change the points or the enabled state
 * and then go through updateCalibration; during a drag only the grid is refreshed, and the
 * joystick is updated on release. The constructor must build the canvas and its controls before
 * loadCurve runs, because loadCurve sets the combo box and the checkbox.
 */
package frc.emul.vectrex.ui.config.controller;

import frc.emul.config.data.CfgItemCurve;
import frc.emul.periph.joystick.JInputJoystick;
import frc.emul.util.maths.CatmullRom;
import frc.emul.vectrex.ui.config.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * Class to define UI widget of a response curve drawer and editor.
 */
class UIResponseCurve extends MouseInputAdapter implements ActionListener {

    // ===============================================================================
    // UIResponseCurve. CONSTRUCTOR.
    // ===============================================================================

    /**
     * Class constructor.
     */
    UIResponseCurve(final int r, final CfgItemCurve curve, final JInputJoystick joystick, final UICalibrationGrid gridR, final UICalibrationGrid gridM) {
        super();

        this.joystick = joystick;
        this.gridM = gridM;
        this.gridR = gridR;
        this.radius = r;
        //..............................................................................

        canvas = createCurveComp();
        // loadCurve enables or disables the canvas, which also swaps its border, so the insets
        // read below already include that border.
        loadCurve(curve);
        // The supplied curve goes to both the joystick and the response grid, so both match the
        // editor from the start.
        updateCalibration(true, curve);
        //..............................................................................

        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // Mouse events report positions that include the border; the handlers subtract dX and dY
        // so positions line up with the translated drawing in render.
        final Insets ins = canvas.getInsets();

        dX = ins.left;
        dY = ins.top;
    }

    // ===============================================================================
    // UIResponseCurve. PRIVATE STUFF.
    // ===============================================================================

    /**
     * Radius of a drawn control point and of its selection area.
     */
    private final int RADIUS_POINT_DRAW = 3;
    /**
     * Selection tests a square of plus or minus 4 pixels, one pixel wider than the drawn circle,
     * so a point can be grabbed just outside its outline.
     */
    private final int RADIUS_POINT_SEL  = 4;

    /**
     * Passed to getInsets on every paint so render fills this object instead of allocating a new
     * Insets.
     */
    private final Insets insets = new Insets(0, 0, 0, 0);

    /**
     * Half the side of the square canvas.
     */
    private final int radius;

    private final int dX;
    private final int dY;

    private final JComponent canvas;

    private final UICalibrationGrid gridM;
    private final UICalibrationGrid gridR;

    private final JInputJoystick joystick;

    /**
     * panel holds the checkbox, the combo box and the canvas, and it is what getComponent returns.
     */
    private JComponent panel;
    private JComboBox cbPoints;
    private JCheckBox chkEdit;

    /**
     * points holds the fixed start, 1 to 4 editable points and the fixed end, so its length is 3
     * to 6. workPoints is its 0..1 copy with two extra end slots, built lazily by
     * getControlPoints. workPoint receives each spline sample.
     */
    private Point2D.Float[] points;
    private Point2D.Float[] workPoints;
    private Point2D.Float workPoint = new Point2D.Float();

    /**
     * Index into points of the point being dragged, or -1 when no drag is under way; render fills
     * that point.
     */
    private int dragIndex = -1;

    //...............................................................................

    private void updateCalibration(final boolean mapperToo, CfgItemCurve curve) {

        // A null curve means build one from the current points and enabled state through getCurve.
        if (curve == null) {
            curve = getCurve();
        }

        // mapperToo is false while dragging, so only the grid preview follows the mouse and the
        // joystick response changes on release.
        if (mapperToo) {
            this.joystick.setResponse(curve);
        }
        this.gridR.updateCalibration(curve);
    }

    //...............................................................................

    private int getIndexOfPointAt(int x, int y) {
        //..............................................................................

        x = x - radius; // First off, make our coords relative to center (which is 0,0).
        y = radius - y; // Invert y to simulate ascending to the top of a Cartesian plane.

        // Exclude the endpoints from selection, since we don't want to allow users to drag them.
        int i = points.length - 1;

        // Scans from the last interior point down to index 1, so the two endpoints can never be
        // hit, and where hit boxes overlap the higher index wins. For example, with radius 100 a
        // point at (0.5, 0.5) sits at (50, 50) and matches x and y in 46..54.
        while (i-- > 1) {
            final int r = (int) (points[i].x * radius);

            if (x >= r - RADIUS_POINT_SEL && x <= r + RADIUS_POINT_SEL) {
                final int q = (int) (points[i].y * radius);

                if (y >= q - RADIUS_POINT_SEL && y <= q + RADIUS_POINT_SEL) {
                    return i;
                }
            }
        }
        // -1 means no editable point is under the cursor.
        return -1;
    }

    //...............................................................................

    private void render(final Graphics2D g2d, final JComponent canvasComp) {

        // A disabled canvas gets the parent's background and dim grid lines, and nothing but the
        // grid is drawn.
        final boolean editable = isEnabled();
        //.......................................................................................

        final Insets ins = canvasComp.getInsets(insets);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(editable ? UIJInputConstants.COLOR_CURVE_BGND : canvasComp.getParent().getBackground());
        g2d.fillRect(0, 0, canvasComp.getWidth(), canvasComp.getHeight());

        // Drawing is shifted past the border so that the grid, the curve and the points all use
        // 0..2*radius coordinates.
        g2d.translate(ins.left, ins.top);

        g2d.setColor(editable ? Color.DARK_GRAY : UIJInputConstants.COLOR_GRIDS_OFF);
        // Eight divisions give nine lines each way; for example, radius 100 gives DIM 200 and a
        // line every 25 pixels.
        final int DIV = 8;
        final int DIM = radius * 2;

        for (int i = 0; i <= DIV; i++) {
            final int pos = (i * DIM) / DIV;
            g2d.drawLine(0, pos, DIM, pos);
            g2d.drawLine(pos, 0, pos, DIM);
        }
        if (!isEnabled()) {
            g2d.translate(-ins.left, -ins.top); // Get back to (0, 0) for the next render.
            return;
        }
        //....................................................................................

        // The control points are mapped from -1..1 to 0..1 for the cubic curve rendering.

        // Render the points as cubic curve iff editable.
        g2d.setColor(Color.YELLOW);
        // getControlPoints(true) supplies the two extra end slots that drawCubicCurve needs as
        // neighbours for its first and last segments.
        drawCubicCurve(g2d, radius, getControlPoints(true));

        // ---------------------------------- Render control points on cartesian graph.

        g2d.setColor(Color.CYAN);

        // The endpoints are skipped, which matches the points that getIndexOfPointAt lets the user
        // grab.
        for (int i = 1; i < points.length - 1; i++) {
            // Render edit points.
            final int r = (int) (points[i].x * radius);
            final int q = (int) (points[i].y * radius);

            if (dragIndex == i) {
                // The dragged point is filled and drawn one pixel smaller so it sits inside the
                // outline used for the other points.
                g2d.fillOval(radius + r - RADIUS_POINT_DRAW + 1, radius - q - RADIUS_POINT_DRAW + 1, RADIUS_POINT_DRAW * 2 - 1, RADIUS_POINT_DRAW * 2 - 1);
            } else {
                // Screen y is radius - q because the canvas y grows downward while the curve y
                // grows upward.
                g2d.drawOval(radius + r - RADIUS_POINT_DRAW, radius - q - RADIUS_POINT_DRAW, RADIUS_POINT_DRAW * 2, RADIUS_POINT_DRAW * 2);
            }
        }
        g2d.translate(-ins.left, -ins.top); // Get back to (0, 0) for the next render.
    }

    private final JComponent createCurveComp() {

        // The component is focusable so that mousePressed can take focus, and its painting is
        // handed to render along with the component itself.
        final JComponent compo = new JComponent() {

            @Override
            public boolean isFocusTraversable() { return true; }

            @Override
            public boolean isFocusable() { return true; }

            @Override
            public boolean isFocusCycleRoot() { return true; }

            // Swapping the border here changes the insets that render and the mouse handlers
            // depend on.
            @Override
            public void setEnabled(final boolean enable) {

                // Simple on/off of entire component.

                setBorder(
                    enable
                        ? UIJInputConstants.CURVE_BORDER_ON
                        : UIJInputConstants.CURVE_BORDER_OFF
                );
                super.setEnabled(enable);
            }

            @Override
            public void paintComponent(final Graphics g) {
                UIResponseCurve.this.render((Graphics2D) g, this);
            }
        };

        compo.setOpaque(true);
        compo.setEnabled(true);

        UIUtils.forceSquareSize(compo, radius * 2 + 1);
        //...............................................................................

        chkEdit = new JCheckBox("Edit curve");

        // The combo index equals the number of control points minus one; loadCurve and
        // handleComboBoxAction rely on that.
        final String[] capts = {" 1 control point ", " 2 control points ", " 3 control points ", " 4 control points "};
        cbPoints = new JComboBox(capts);

        // The FlowLayout wrapper keeps the canvas at its preferred square size instead of letting
        // the BorderLayout centre stretch it.
        final JPanel cpane = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cpane.add(compo);

        final JPanel panCtls = new JPanel(new BorderLayout(10, 10));
        panCtls.add(chkEdit, BorderLayout.WEST);
        panCtls.add(cbPoints, BorderLayout.CENTER);

        panel = new JPanel(new BorderLayout(0, 10));
        panel.add(panCtls, BorderLayout.NORTH);
        panel.add(cpane, BorderLayout.CENTER);

        return compo;
    }

    //...............................................................................

    private Point2D.Float[] getControlPoints(final boolean fixExtremes) {

        // workPoints is reused across paints and rebuilt only when null, which loadCurve sets
        // every time it loads points.
        Point2D.Float[] pts = workPoints;

        if (pts == null) {
            // The two extra slots at index 0 and the last index hold the outer neighbours that
            // Catmull-Rom needs before the first segment and after the last one.
            pts = new Point2D.Float[points.length + 2];
            int i = pts.length;

            while (i-- > 0) {
                pts[i] = new Point2D.Float();
            }
            workPoints = pts;
        }

        int i = pts.length - 1;
        int k = i;

        // Fills pts[1..k-1] from points[0..length-1] with (v+1)/2; for example, (-1,-1) becomes
        // (0,0) at pts[1] and (1,1) stays (1,1) at pts[k-1]. pts[0] and pts[k] are not touched by
        // this loop.
        while (i-- > 1) {
            pts[i].x = (points[i - 1].x + 1.0f) / 2.0f;
            pts[i].y = (points[i - 1].y + 1.0f) / 2.0f;
        }

        if (fixExtremes) {
            final Point2D.Float a = pts[0]; // Start point.
            final Point2D.Float b = pts[k]; // Endpoint.

            // Both outer slots are reset to the corners (0,0) and (1,1) before adjustTangent runs
            // with pts[2] and pts[k-2], the handles next to the fixed ends.
            a.y = a.x = 0.0f;
            b.y = b.x = 1.0f;

            // Adjust the tangent between the startpoint and the first handle.

            CatmullRom.adjustTangent(a, pts[2], pts[2], a);

            // Adjust the tangent between the last point and the last handle.

            CatmullRom.adjustTangent(pts[k - 2], b, pts[k - 2], b);
        }
        return pts;
    }

    // =========================================================================================
    // ======================== CATMULL-ROM GLOBAL INTERPOLATION METHOD ========================
    // =========================================================================================

    public final void drawCubicCurve(final Graphics2D g2d, final int size, final Point2D.Float[] points) {

        // a is the previous on-colour sample, b is the new sample and c is the last raw, unclipped
        // sample; y is flipped so the curve rises upward.
        int ax, ay, bx, by, cx, cy;

        // clipped records that the previous sample was pulled back. The next step then draws an
        // off-colour line and is half as long.
        boolean clipped = false;

        // Start at the bottom-left corner of the grid.

        bx = 0;
        by = size * 2 + 1;
        // b and c start at the bottom-left corner, one pixel below the grid's bottom line.
        cx = 0;
        cy = size * 2 + 1;

        // idx is 5 to 8 here, because getControlPoints adds two slots to 3 to 6 points. One
        // control point (5 points) steps by 0.05, giving 20 samples per segment; four control
        // points (8 points) step by 0.125, giving 8 samples.
        int idx = points.length;

        final float SEG;

        // Parameter step per segment, depending on the number of points.

        switch (idx) {
            case 5: SEG = 0.050f; break;
            case 6: SEG = 0.075f; break;
            case 7: SEG = 0.100f; break;

            default: SEG = 0.125f; break;
        }

        // Segment i runs from points[i] to points[i+1] and uses points[i-1] and points[i+2] as
        // neighbours, so i goes from 1 to length-3; for example, 5 points give segments 1 and 2.
        for (int i = 1; i < points.length - 2; i++) {
            float t = SEG;

            // t starts at SEG rather than 0 because the start of each segment was already drawn as
            // the previous segment's end.
            do {
                computeCatmullRom2(t, points, i, workPoint);

                ax = bx; ay = by;

                float ptx = workPoint.x;

                if (ptx < 0.0F) {
                    ptx = 0.0F;
                }
                else if (ptx > 2.0F) {
                   ptx = 2.0F;
                }
                // computeCatmullRom2 returns twice the spline point, so a 0..1 coordinate appears
                // as 0..2. After clamping it is multiplied by size; for example, size 100 and 0.75
                // give 1.5 and then 150 pixels.
                bx = (int) (size * ptx);

                // Screen y is 2*size minus the scaled value, so 0 is the bottom edge.
                float pty = workPoint.y;

                if (pty < 0.0F) {
                    pty = 0.0F;
                }
                else if (pty > 2.0F) {
                    pty = 2.0F;
                }
                by = 2 * size -(int) (size * pty);

                // A sample to the left of or below the previous one, or any sample right after a
                // clip, first gets an off-colour line from the last raw sample, and then the
                // colour is set to COLOR_CURVE_ON. Until the first such case, lines use the colour
                // the caller set.
                if ((bx < ax) || (by > ay) || clipped) {
                    // Draw the unclipped part with the "off" color.

                    g2d.setColor(UIJInputConstants.COLOR_CURVE_OFF);
                    g2d.drawLine(cx, cy, bx, by);

                    g2d.setColor(UIJInputConstants.COLOR_CURVE_ON);
                }
                // c takes the raw sample before clipping, so the off-colour lines trace where the
                // unclipped spline actually goes.
                cx = bx;
                cy = by;
                clipped = false;

                // Clipping holds b at a's x or y so the on-colour line never moves left or down.
                if (bx < ax) {
                    bx = ax;
                    clipped = true;
                }
                if (by > ay) {
                    by = ay;
                    clipped = true;
                }
                g2d.drawLine(ax, ay, bx, by);

                // t is capped at 1, so each segment ends exactly on its endpoint and the loop
                // exits after that sample.
                if (t >= 1.0F) {
                    break;
                }
                // After a clip the step is halved to follow the turn more finely; for example,
                // with SEG 0.1 the next t rises by only 0.05.
                t += clipped ? SEG / 2.0F : SEG;

                if (t > 1.0F) {
                    t = 1.0F;
                }
            }
            while (true);
        }
    }

    // =========================================================================================

    public static final void computeCatmullRom2(final float step, final Point2D.Float[] points, final int index, final Point2D.Float result) {

        // These weights are twice the usual Catmull-Rom weights and sum to 2 for any t (0, 2, 0, 0
        // at t = 0 and 0, 0, 2, 0 at t = 1), so the result is twice the point between
        // points[index] and points[index+1]. index needs neighbours at index-1 and index+2.
        final float t  = step;
        final float t2 = t * t;
        final float t3 = t2 * t;

        final float a = 2.0f * t2 - t3 -            t;
        final float b =                2.0f - 5.0f * t2 + 3.0f * t3;
        final float c =      t + 4.0f * t2 - 3.0f * t3;
        final float d = -        t2 + t3;

        result.x = a * points[index - 1].x + b * points[index].x + c * points[index + 1].x + d * points[index + 2].x;
        result.y = a * points[index - 1].y + b * points[index].y + c * points[index + 1].y + d * points[index + 2].y;
    }

    // ===============================================================================
    // UIResponseCurve. PUBLIC STUFF.
    // ===============================================================================

    final void loadCurve(final CfgItemCurve curve) {

        //..............................................................................
        // Grab the number of control points. Sanity clamp this in case of a
        // bad config file. Range is 1..4.

        final List<Point2D.Float> pts = curve.getPoints();
        // A null or empty list gives tot 1, and a list longer than 4 keeps only its first four
        // points.
        final int tot = Math.max(1, Math.min(4, (pts == null ? 0 : pts.size())));

        //..............................................................................
        // The control points are kept in the -1..1 range, between a fixed
        // startpoint at -1, -1 and a fixed endpoint at 1, 1.

        final Point2D.Float[] ctrlPoints = new Point2D.Float[2 + tot];
        // The endpoints stay fixed at the corners, and the editable points fill indices 1..tot.
        ctrlPoints[0 ] = new Point2D.Float(-1.0f, -1.0f);
        ctrlPoints[1 + tot] = new Point2D.Float(1.0f, 1.0f);

        if (pts != null && !pts.isEmpty()) {

            int i = tot; // The number of control points of the saved list.

            while (i-- > 0) {
                final Point2D.Float pt = pts.get(i);
                // Config values map from 0..1 to -1..1 with 2v-1; for example, (0.25, 0.75)
                // becomes (-0.5, 0.5).
                ctrlPoints[1 + i] = new Point2D.Float(2.0f * pt.x - 1.0f, 2.0f * pt.y - 1.0f);
            }
        }
        else {
            // With no saved points, the single control point sits at the centre, which gives a
            // straight line.
            ctrlPoints[1] = new Point2D.Float(0.0f, 0.0f);
        }

        // Select the matching entry without triggering the listener.

        cbPoints.removeActionListener(this);
          cbPoints.setSelectedIndex(tot - 1);
        cbPoints.addActionListener(this);

        this.points = ctrlPoints;
        this.workPoints = null; // Causes reallocation.

        // setEnabled combines this flag with the joystick's analog check, so an active curve can
        // still show as disabled.
        setEnabled(curve.isActive());
        repaint();
    }

    //...............................................................................

    final void saveCurve(final CfgItemCurve curve) {

        // Writes into the curve's own list, so getPoints must return a mutable list. The endpoints
        // are left out and the other points are mapped back with (v+1)/2.
        final List<Point2D.Float> pts = curve.getPoints();
        final Point2D.Float[] ctrlPoints = this.points;

        // Replace the whole list with the current control points.

        pts.clear();

        for (int i = 1; i < ctrlPoints.length - 1; i++) {
            final Point2D.Float pt = ctrlPoints[i];
            pts.add(new Point2D.Float((pt.x + 1.0f) / 2.0f, (pt.y + 1.0f) / 2.0f));
        }
        // The active flag comes from the canvas state, which is false whenever the joystick has no
        // analog axis.
        curve.setActive(isEnabled());
    }

    //...............................................................................

    final CfgItemCurve getCurve() {
        //..............................................................................

        final CfgItemCurve curve = new CfgItemCurve();
        // Always returns a new CfgItemCurve built from new point objects, so later drags do not
        // change it.
        saveCurve(curve);
        return curve;
    }

    //...............................................................................

    final JComponent getComponent() {
        return panel;
    }

    //...............................................................................

    final void setEnabled(final boolean enabled) {

        // Editing requires at least one analog axis.

        final boolean canEdit = joystick.isAnalogX() || joystick.isAnalogY();

        final boolean ena = enabled & canEdit;

        // The listener is removed while the box is set, so this call does not re-enter
        // handleCheckBoxAction.
        chkEdit.removeActionListener(this);
          chkEdit.setSelected(ena);
        chkEdit.addActionListener(this);

        // The checkbox follows only canEdit, so it stays clickable after the curve is turned off
        // and can turn it back on.
        chkEdit.setEnabled(canEdit);

        // A null tooltip removes the text when editing is possible; the canvas and the combo box
        // copy whatever the checkbox has.
        chkEdit.setToolTipText(
            (canEdit ? null : "<html> The response curve can be edited for <b>analog</b> controls only. </html>")
        );

        canvas.setToolTipText(chkEdit.getToolTipText());
        cbPoints.setToolTipText(chkEdit.getToolTipText());

        canvas.setEnabled(ena);
        gridR.setEnabled(ena);

        cbPoints.setEnabled(ena);
    }

    //...............................................................................

    final boolean isEnabled() {
        return canvas.isEnabled();
    }

    //...............................................................................

    final void repaint() {
        canvas.repaint();
    }

    //...............................................................................

    @Override
    public void actionPerformed(final ActionEvent e) {

        final Object target = e.getSource();

        if (target == cbPoints) {
            handleComboBoxAction();
        }
        else {
            if (target == chkEdit) {
                handleCheckBoxAction();
            }
        }
    }

    //...............................................................................

    private void handleCheckBoxAction() {

        // Activate/deactivate the curve in its entirety, then build the curve
        // from the current control points and update the calibration
        // (pass null so we make a new curve from the current set of points.)

        setEnabled(chkEdit.isSelected());

        updateCalibration(true, null);
    }

    private void handleComboBoxAction() {

        final int indexCombo = cbPoints.getSelectedIndex();

        // points.length is the control-point count plus 2, and the index is that count minus 1, so
        // an unchanged count means length equals index + 3; for example, index 1 (two points)
        // matches length 4.
        if (points != null && points.length == indexCombo + 3) {
            return; // Nothing to do if the number of points is unchanged.
        }
        final CfgItemCurve data = new CfgItemCurve();
        final List<Point2D.Float> pts = data.getPoints();

        // Evenly spaced points on the linear response.

        switch (indexCombo) {

            case 0: pts.add(new Point2D.Float(0.50f, 0.50f)); break;
            case 1: pts.add(new Point2D.Float(0.25f, 0.25f));
                    pts.add(new Point2D.Float(0.75f, 0.75f));
                    break;
            case 2: pts.add(new Point2D.Float(0.25f, 0.25f));
                    pts.add(new Point2D.Float(0.50f, 0.50f));
                    pts.add(new Point2D.Float(0.75f, 0.75f));
                    break;
            case 3: pts.add(new Point2D.Float(0.125f, 0.125f));
                    pts.add(new Point2D.Float(0.375f, 0.375f));
                    pts.add(new Point2D.Float(0.625f, 0.625f));
                    pts.add(new Point2D.Float(0.875f, 0.875f));
                    break;
        }
        // Marking the curve active lets loadCurve enable editing, subject to the analog check, and
        // the new straight line goes to the joystick right away.
        data.setActive(true);

        loadCurve(data);
        updateCalibration(true, data);
    }

    //...............................................................................

    @Override
    public void mouseDragged(final MouseEvent e) {
        if (dragIndex >= 0) {
            // The point is changed in place, so render and getCurve see the new position
            // immediately.
            final Point2D.Float pt = points[dragIndex];

            // Map the mouse position to the -1..1 range and clamp it.

            float x = (float) (e.getX() - dX - radius) / radius;
            // The offsets and the y flip match getIndexOfPointAt; for example, with radius 100 and
            // no border, a drag to (150, 50) gives (0.5, 0.5).
            float y = (float) (radius + dY - e.getY()) / radius;

            pt.x = Math.max(-1.0f, Math.min(1.0f, x));
            pt.y = Math.max(-1.0f, Math.min(1.0f, y));

            updateCalibration(false, null);

            canvas.repaint();
        }
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        if (canvas.isEnabled()) {

            // Focus is taken for any button, but only the left button starts a drag.
            canvas.requestFocus();

            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            dragIndex = getIndexOfPointAt(e.getX() - dX, e.getY() - dY);

            if (-1 != dragIndex) {
                setCursor(Cursor.CROSSHAIR_CURSOR);
                // Tracking on both grids is paused during the drag and restored in mouseReleased.
                setTrackingEnabled(false);
                canvas.repaint();
            }
        }
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        if (canvas.isEnabled()) {
            // The default arrow shows over a point that can be grabbed, and the crosshair shows
            // elsewhere.
            if (-1 != getIndexOfPointAt(e.getX() - dX, e.getY() - dY)) {
                setCursor(Cursor.DEFAULT_CURSOR);
            }
            else {
                setCursor(Cursor.CROSSHAIR_CURSOR);
            }
        }
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        if (dragIndex >= 0) {
            // Calling mouseMoved resets the cursor for the position where the button was released.
            mouseMoved(e);
            dragIndex = -1;
            // The final position now goes to the joystick as well as to the grid.
            updateCalibration(true, null);
            setTrackingEnabled(true);
            canvas.repaint();
        }
    }

    private final void setCursor(final int iCursorType) {
        canvas.setCursor(Cursor.getPredefinedCursor(iCursorType));
    }

    private final void setTrackingEnabled(final boolean enabled) {
        gridR.setTrackingEnabled(enabled);
        gridM.setTrackingEnabled(enabled);
    }
}
