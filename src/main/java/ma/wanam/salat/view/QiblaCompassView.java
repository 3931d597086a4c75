/*
 * A compass view that draws a dial, turned by the device bearing, with a Qibla arrow and Kaaba
 * icon, a red north needle, and moon and sun markers placed by azimuth and altitude. init computes
 * sun, moon and Qibla data once from the current time and whatever latitude and longitude the
 * fields hold at that moment, so the setters change the markers only after init runs again.
 * setDimensions supplies the centre and radius. onDraw derives the marker size from the radius and
 * then calls each drawing helper in a fixed order on one shared canvas.
 */
package ma.wanam.salat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

import ma.wanam.salat.R;
import ma.wanam.salat.LocationHelper;

import org.joda.Astronomy;
import org.joda.QiblaBearing;
import org.joda.HorizontalCoords;
import org.joda.SkyCalculator;

public class QiblaCompassView extends View {

  private DashPathEffect dashPathEffect;
  private Paint linePaint, textPaint;

  private QiblaBearing qiblaInfo;
  private HorizontalCoords moonInfo, sunInfo;
  private SkyCalculator astronomy;
  private float bearing;
  private int centerX, centerY, radius, textHeight, markerRadius;
  /**
   * Altitude stays 0 because no setter changes it.
   */
  private double latitude, longitude, altitude = 0;
  private Resources resources;
  private String northLabel, eastLabel, southLabel, westLabel;
  
  public QiblaCompassView(Context context) {
    super(context);
    init();
  }

  public QiblaCompassView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public QiblaCompassView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Returns the size the parent allows, or 600 px when the parent sets no limit.
   */
  private int measureDimension(int measureSpec) {
    int result = 0;
    int size;
    int mode = MeasureSpec.getMode(measureSpec);
    size = MeasureSpec.getSize(measureSpec);

    switch (mode) {
    case MeasureSpec.UNSPECIFIED:
      result = 600;
      break;
    case MeasureSpec.AT_MOST:
    case MeasureSpec.EXACTLY:
      result = size;
      break;
    }
    return result;
  }

  private void initAstronomy() {
    final double jd = Astronomy.toJulianDay(Calendar.getInstance());

    astronomy = new SkyCalculator(jd, latitude, longitude, altitude, 0.0);
    sunInfo = astronomy.getSunPosition();
    moonInfo = astronomy.getMoonPosition();
  }
  
  /**
   * Public so a caller can rerun it after setLatitude or setLongitude.
   */
  public void init() {
    setFocusable(true);
    
    initAstronomy();

    // instantiate required variables to avoid reallocation..
    resources = getResources();
    northLabel = resources.getString(R.string.cardinal_north);
    eastLabel = resources.getString(R.string.cardinal_east);
    southLabel = resources.getString(R.string.cardinal_south);
    westLabel = resources.getString(R.string.cardinal_west);

    dashPathEffect = new DashPathEffect(new float[] { 2, 5 }, 1);
    linePaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
    linePaint.setPathEffect(dashPathEffect);
    linePaint.setStrokeWidth(2.0f);
    linePaint.setPathEffect(dashPathEffect);
    linePaint.setColor(resources.getColor(R.color.marker_color));
    
    textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
    textPaint.setColor(resources.getColor(R.color.text_color));
    textPaint.setTextSize(LocationHelper.textSizePx);

  }

  /**
   * The centre sits at two fifths of the height, and the radius is 7/8 of the shorter half-extent.
   * For example, w 600 and h 750 give centerX 300, centerY 300 and radius 262.
   */
  public void setDimensions(int w, int h) {
    centerX = w / 2;
    centerY = h * 2 / 5;
    radius = Math.min(centerX, centerY) * 7 / 8;
  }

  /**
   * Draws two rings 20 px apart, then 24 ticks at 15° steps by rotating the whole canvas around
   * the centre after each tick. The 24 rotations add up to 360°, so the canvas ends in its
   * starting orientation.
   */
  public void drawDial(Canvas canvas) {
    final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setColor(resources.getColor(R.color.app_bg_start));
    p.setStrokeWidth(10);
    p.setStyle(Paint.Style.STROKE);
    
    // Also used by drawDial to place the cardinal letters below the degree labels.
    textHeight = (int) textPaint.measureText("yY");

    final Paint tickPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
    tickPaint.setColor(resources.getColor(R.color.marker_color));
    canvas.drawCircle(centerX, centerY, radius, p);
    canvas.drawCircle(centerX, centerY, radius - 20, p);

    final int tickLen = 10;
    final int textWidth = (int) textPaint.measureText("W");
    final int cardinalX = centerX - textWidth / 2;
    final int cardinalY = centerY - radius + textHeight * 2;

    // draw the ticks..
    for (int i = 0; i < 24; i++) {
      canvas.drawLine(centerX, centerY - radius, centerX, centerY - radius + tickLen, tickPaint);

      // The translate moves only this tick's label down one text height, and the restore undoes it
      // before the next rotation.
      canvas.save();
      canvas.translate(0, textHeight);

      // Draw the label text
      final String tickLabel;
      // Here i can only be 0, 6, 12 or 18, so the default case is never reached.
      if (i % 6 == 0) { // 90deg=cardinal
        switch (i) {
        case 0:
          tickLabel = northLabel;
          break;
        case 6:
          tickLabel = eastLabel;
          break;
        case 12:
          tickLabel = southLabel;
          break;
        case 18:
          tickLabel = westLabel;
          break;
        default:
          tickLabel = "";
          break;
        }
        canvas.drawText(tickLabel, cardinalX, cardinalY, textPaint);
      } else if (i % 3 == 0) { // 45deg=degrees
        tickLabel = String.valueOf(i * 15);

        final float angleTextWidth = textPaint.measureText(tickLabel);

        final int angleTextX = (int) (centerX - angleTextWidth / 2);
        final int angleTextY = centerY - radius + textHeight;
        canvas.drawText(tickLabel, angleTextX, angleTextY, textPaint);
      }
      canvas.restore();
      canvas.rotate(15, centerX, centerY);
    }
  }

  /**
   * Draws a moon marker only while the moon is above the horizon. When it is below, the method
   * neither rotates nor restores the canvas.
   */
  public void drawMoon(Canvas canvas){
    final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    whitePaint.setColor(Color.WHITE);
    whitePaint.setStyle(Style.FILL_AND_STROKE);
    final Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    blackPaint.setColor(Color.BLACK);
    blackPaint.setStyle(Style.FILL_AND_STROKE);
    final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    shadowPaint.setColor(Color.WHITE);
    shadowPaint.setStyle(Style.FILL_AND_STROKE);
    
    final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    circlePaint.setColor(Color.GRAY);
    circlePaint.setStyle(Style.STROKE);

    // Get shadow ratio
    final double shadowRatio = astronomy.getShadowRatio();
    
    if(moonInfo.getAltitude() > 0d){
      // Subtracting 360 leaves the resulting orientation the same as rotating by moonInfo.getAzimuth().
      canvas.rotate((float)moonInfo.getAzimuth() - 360, centerX, centerY);            
    
      // The marker is getAltitude()/90 of the radius in from the rim. For example, 45 and radius 262
      // give top 131. At 90 the marker sits at the centre.
      final double p = moonInfo.getAltitude() / 90d;
      final int top = (int) (p * radius);
      RectF arcRect = new RectF(centerX - markerRadius, 
          centerY + top - radius - markerRadius, 
          centerX + markerRadius, 
          centerY + top - radius + markerRadius);

      // draw the moon's lit and dark halves
      canvas.drawArc(arcRect, 90, 180, false, whitePaint);
      // Arcs from 90° to 270° pass through the left side. This paints the left half white and the
      // right half black.
      canvas.drawArc(arcRect, 270, 180, false, blackPaint);

      // draw the moon's shadow
      double shadowP = markerRadius * 4;

      // The ellipse width is markerRadius*4*(ratio-0.5). With markerRadius 26, a ratio of 1 gives
      // 52, a white disc covering the whole marker. A ratio of 0 gives -52, an all-black disc. At
      // 0.75 it gives 26, a narrow white ellipse. At 0.5 the width is zero.
      int shadowR = (int) (shadowP * (shadowRatio - .5));
      shadowPaint.setColor(shadowR >= 0 ? Color.WHITE : Color.BLACK);
      RectF arcShadowRect = new RectF(
          centerX - Math.abs(shadowR) / 2, 
          centerY + top - radius - markerRadius, 
          centerX + Math.abs(shadowR) / 2, 
          centerY + top - radius + markerRadius);

      canvas.drawArc(arcShadowRect,  0, 360,  false, shadowPaint);
      canvas.drawArc(arcRect, 0, 360, false, circlePaint);
      circlePaint.setPathEffect(dashPathEffect);
      circlePaint.setPathEffect(null);
      
     canvas.restore();
    }
  }
  
  /**
   * Rotates to the Qibla direction and draws a translucent green needle running from the rim to a
   * diamond and circle at the centre. The Kaaba icon is centred on the rim at the needle's tip.
   */
  public void drawQibla(Canvas canvas) {
    final Path path = new Path();

    canvas.rotate((float) qiblaInfo.getDirection() - 360, centerX, centerY);

    final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setColor(getResources().getColor(R.color.qibla_line_color));
    p.setStyle(Style.FILL_AND_STROKE);
    p.setPathEffect(dashPathEffect);
    p.setStrokeWidth(20.0f);

    final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    fill.setAntiAlias(true);
    fill.setColor(Color.GREEN);
    fill.setStyle(Paint.Style.FILL);
    fill.setAlpha(100);

    path.moveTo(centerX, centerY - radius);
    path.lineTo(centerX - markerRadius, centerY);
    path.lineTo(centerX, centerY + markerRadius);
    path.lineTo(centerX + markerRadius, centerY);
    path.addCircle(centerX, centerY, markerRadius, Path.Direction.CCW);
    path.close();

    // draw arrow
    canvas.drawPath(path, fill);
    p.setPathEffect(null);

    final Bitmap kabahIcon = BitmapFactory.decodeResource(getResources(),
        R.drawable.kabah);

    // draw qibla direction point
    canvas.drawBitmap(kabahIcon,
        centerX - kabahIcon.getWidth() / 2,
        centerY - radius - kabahIcon.getHeight() / 2, p);
    // Returns to the state saved in onDraw just before this call, which undoes the Qibla rotation
    // before the next marker.
    canvas.restore();
  }

  /**
   * Draws the sun only while its altitude is positive.
   */
  public void drawSunPosition(Canvas canvas) {

    final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setColor(Color.YELLOW);
    p.setStyle(Style.FILL_AND_STROKE);

    if (sunInfo.getAltitude() > 0d) {
      canvas.rotate((float) sunInfo.getAzimuth() - 360, centerX, centerY);

      p.setPathEffect(dashPathEffect);

      // The distance from the centre shrinks as getAltitude() grows. For example, 30 and radius 262
      // give tp 0.667 and sunTop 174. At 90 the sun is drawn at the centre.
      final double tp = ((90d - sunInfo.getAltitude()) / 90d);
      final int sunTop = (int) (tp * radius);

      canvas.drawCircle(centerX, centerY - sunTop, markerRadius, p);

      // linePaint is shared with drawCenter, which sets its own colour before using it.
      linePaint.setColor(Color.YELLOW);
      p.setPathEffect(null);
      canvas.restore();
    }

  }

  /**
   * The needle points to the top of the canvas as already turned by the bearing, which is the
   * dial's north mark. Its arm length is radius/12, for example 21 for radius 262.
   */
  public void drawCenter(Canvas canvas) {
    final Path path = new Path();
    final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    fill.setAntiAlias(true);
    fill.setColor(Color.RED);
    fill.setStyle(Paint.Style.FILL);
    fill.setAlpha(100);

    final int arrowLen = radius / 12;

    path.moveTo(centerX, centerY - radius);
    path.lineTo(centerX - arrowLen, centerY);
    path.lineTo(centerX, centerY + arrowLen);
    path.lineTo(centerX + arrowLen, centerY);
    path.addCircle(centerX, centerY, arrowLen, Path.Direction.CCW);
    path.close();

    // draw arrow
    canvas.drawPath(path, fill);
    linePaint.setColor(Color.RED);
    canvas.drawCircle(centerX, centerY, 5, linePaint);
    // Pops the save made in onDraw before this call. This method itself does not rotate the
    // canvas.
    canvas.restore();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Recomputed on every draw so the markers scale with the radius, for example 26 for radius
    // 262.
    markerRadius = radius / 10;
    
    // get Qibla information for specific location
    qiblaInfo = astronomy.getQibla();
         
    // rotate as bearing degree
    canvas.rotate(-bearing, centerX, centerY);
    
    // A save before each helper gives that helper's closing restore a state to return to, so one
    // marker's rotation does not carry over into the next.
    canvas.save();
    
    drawDial(canvas);
    canvas.save();
    
    drawQibla(canvas);
    canvas.save();
    
    drawCenter(canvas);
    canvas.save();
    
    drawMoon(canvas);
    canvas.save();

    drawSunPosition(canvas);
    canvas.save();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = measureDimension(widthMeasureSpec);
    int height = measureDimension(heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  /**
   * The value takes effect on the next draw, which the caller must trigger.
   */
  public void setBearing(float bearing) {
    this.bearing = bearing;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }
}
