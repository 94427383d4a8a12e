/*
 * A Processing sketch for drawing a symmetric figure by editing only one wedge of it. xValues and
 * yValues hold the wedge's points relative to the canvas centre. mousePressed picks an existing
 * point, or inserts one at a segment midpoint. draw moves the picked point while the mouse is
 * dragged, fades the handles by timers, and calls drawShape, which rotates the wedge, and in
 * reflect mode mirrors it, sides times around the centre. setup must run first because ClearShape
 * depends on SideLength, and the arrays are allocated there.
 */
import processing.core.PApplet;
import processing.core.PFont;

public class snowflake2 extends PApplet {

    /**
     * Number of rotated copies drawShape emits; each copy is turned by a further TWO_PI/sides.
     */
    int sides = 6;
    
    /**
     * Rotates (x, y) about the origin by angle and emits the result as a vertex, so callers must
     * already have translated to the canvas centre. Example: (1, 0) at angle PI/2 becomes (0, -1).
     */
    public void DrawVertex(float x, float y, float angle) {
        vertex( x*cos(angle) + y*sin(angle), y*cos(angle) - x*sin(angle));
    }

    // Define shape variables
    boolean ReflectMode = true;
    int SidesMax = 99;
    float StartTime, InitTime, CircStartTime, timeNow, LastActiveTime; 
    float[] xValues, yValues;

    int SideLength, circleColor, circleStroke, bgColor, symColor, segmentColor, CircleDia, mtCircleDia;
    boolean dragging;
    int MovePoint;
    boolean pointsActive, pointsActiveOld;
    int emptyCircle;

    PFont font_MB48, font_MB24;
    
    /**
     * Strict distance test against half the diameter, using integer division: a diameter of 10
     * gives a radius of 5.
     */
    public boolean overCircle(int x, int y, int diameter){
      float dx = x - mouseX;
      float dy = y - mouseY;
      if(sqrt(sq(dx) + sq(dy)) < diameter / 2 ) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Edges count as inside, so the hit box spans w+1 by h+1 pixels.
     */
    public boolean overRect(int x, int y, int w, int h) {
      if (mouseX >= x && mouseX <= x+w && mouseY >= y && mouseY <= y+h) {
        return true;
      } else {
        return false;
      }
    }

    public void setup() {
        size(640,640);
        
        smooth();
        xValues = new float[2];
        yValues = new float[2];
        bgColor = color(70,70,200);
        background(bgColor);
        StartTime = millis();
        InitTime = millis();
        LastActiveTime = StartTime;
        dragging = false;
        pointsActive = false;
        symColor = 0;
        segmentColor = 255;
        CircleDia = 10;
        circleColor = color(255,128,0);
        mtCircleDia = 10;
        emptyCircle = color(255,128,0,0);
        
        // 640*9/20 gives 288 pixels from the centre to the top point.
        SideLength = width * 9 / 20;
        font_MB48 = loadFont("Miso-Bold-48.vlw");
        font_MB24 = loadFont("Miso-Bold-24.vlw");
        textFont(font_MB24, 20); 
        ClearShape();
        
        stroke(255);
        circleStroke = 255;
        strokeWeight(1);
        pushMatrix();
          translate(width/2, height/2);
          drawShape();
        popMatrix();
    }

    public void ClearShape() {
      // Truncates any added points so that only the two end points remain.
      xValues = subset(xValues, 0, 2);
      yValues = subset(yValues, 0, 2);
      xValues[0] = 0; 
      // Puts point 1 on the 30-degree line x = -y/sqrt(3) that dragging enforces: with y = -216, x
      // = 288*sqrt(3)/4 ≈ 124.7, and 216/sqrt(3) ≈ 124.7.
      xValues[1] = SideLength * sqrt(3) / 4;
      yValues[0] = -SideLength;
      yValues[1] = -0.75f * SideLength;
      // Counts as activity, so the handles show and fade again from full.
      pointsActive = true;
      StartTime = millis();
      
    }

    public void mousePressed() {
      int length = xValues.length;
      dragging = false;

      for (int i = 0; i < length; i++) {
        if(overCircle((int)xValues[i] + width/2, (int)yValues[i] + height/2, CircleDia) ) {
          dragging = true;
          MovePoint = i;
          // Forces the loop to end, so the first point hit wins.
          i = length;
        }
      }

      //Spacer circle
      if(!dragging) {
        for (int i = 0; i + 1 < length; i++) {
          // The cast truncates the summed coordinate before the integer halving: x values 0 and
          // 124.7 give 124/2 = 62.
          int midX = (int) (xValues[i]+xValues[i+1])/2;
          int midY = (int) (yValues[i]+yValues[i+1])/2;
          if(overCircle(midX + width/2, midY + height/2, CircleDia) ) {
            dragging = true;
            MovePoint = i + 1;
            // Inserts the midpoint at i+1 so the path order is kept, and MovePoint already names
            // it, letting the new point be dragged at once.
            xValues = splice(xValues, midX, i + 1);
            yValues = splice(yValues, midY, i + 1);
            i = length;
          }
        }
      }
        
      //Clear
      if (overRect(525, 610, 40, 25)) {
        ClearShape();
      }
      
      //Save
      if (overRect(575, 610, 40, 25)) {
        // Records one frame of only the figure, black on white, into a PDF file; the stroke
        // settings are restored afterwards for the normal display.
        beginRecord(PDF, "snowflake-####.pdf");
        pushMatrix();
          translate(width/2, height/2);
          background(255);
          stroke(0);
          strokeWeight(1);
          drawShape();
        popMatrix();
        endRecord();
        strokeWeight(0);
        stroke(255);
      }
      
    }

    public void mouseReleased() {
      dragging = false;
    }

    public void drawShape(){
      fill(symColor);
      beginShape(POLYGON);
      for (int side = 0; side < sides; side++) {
        // Negative steps turn successive copies the other way from DrawVertex's positive sense.
        float angle = -side * TWO_PI / sides;
            
        if(ReflectMode) {
          // Reversing, emitting the mirrored points and then reversing back emits the mirror from
          // the far end inward. The path then runs through point 0, which sits on the axis, into
          // the originals, so each spoke is one continuous outline, and the arrays end in their
          // original order.
          xValues = reverse(xValues);
          yValues = reverse(yValues);
          for (int p = 0; p < xValues.length; p++) {
            DrawVertex((-1*xValues[p]), yValues[p], angle);
          }
          xValues = reverse(xValues);
          yValues = reverse(yValues);
          for (int p = 0; p < xValues.length; p++) {
            DrawVertex(xValues[p], yValues[p], angle);
          }
        } else {
  
          for (int p = 0; p < xValues.length; p++) {
            DrawVertex(xValues[p], yValues[p], angle);
          }
        }
      }    
      endShape(CLOSE);
    }

    public void draw() {
        int length = xValues.length;
        timeNow = millis();
        int time_since_change = 0;
        
        if(pointsActive) {
          // pointsActive holds the previous frame's activity, because it is cleared below and set
          // again by hover, drag or the buttons.
          LastActiveTime = timeNow;
        } 
        
        // Empty handle outlines stay visible for 5 seconds after the last activity.
        if (timeNow - LastActiveTime < 5000) {
          pointsActiveOld = true;
        } else {
          pointsActiveOld = false;
        }
        
        pointsActive = false;
        
        pushMatrix();
          translate(width/2, height/2);
          background(bgColor);
          stroke(255);
          strokeWeight(1);
          drawShape();
        popMatrix(); 

        if (timeNow - CircStartTime < 2550) {
          // Stroke alpha falls by one every 10 ms: at 1000 ms it is 155, and it nearly vanishes at
          // 2550 ms, after which the last value is kept.
          circleStroke = color(255,255,255,255 - (int)(timeNow - CircStartTime) / 10);
        }
        
        if (timeNow - StartTime < 9525) {

          // One step per 25 ms; at the 9525 ms limit that reaches 381.
          time_since_change = (int) (timeNow - StartTime) / 25;
          
          if (time_since_change < 176) {
            symColor = color(255,255,255,time_since_change);
            // While the fill is still fading in, the stroke fade timer keeps restarting.
            CircStartTime = timeNow;
          } else {
            symColor = color(255,255,255,176);}

          if (time_since_change <= 255) {
            // The guide wedge fades from opaque to clear over 255 steps, which is 6375 ms.
            segmentColor = color(255,255,255,255-time_since_change);
          } else {
            segmentColor = color(255,255,255,0);
          } 
          
          fill(segmentColor);
          strokeWeight(0);
          stroke(segmentColor);
          pushMatrix();
            translate(width/2, height/2);
            beginShape(POLYGON);
            // The unrotated editable wedge, closed through the centre, highlights which region the
            // points control.
            DrawVertex(0, 0, 0);
            for (int p = 0; p < xValues.length; p++) {
              DrawVertex(xValues[p], yValues[p], 0);
            }
            DrawVertex(0, 0, 0);
            endShape(CLOSE); 
          popMatrix();
          
          strokeWeight(1);
          stroke(circleStroke);
          
          for (int p = 0; p < length; p++) {
            pushMatrix();
              translate(width/2, height/2); 
              // The handle fill fades with the same step count as the guide wedge.
              fill(red(circleColor),green(circleColor),blue(circleColor), 255 - time_since_change); 
              ellipse(xValues[p], yValues[p], CircleDia, CircleDia);
            popMatrix();
           
            //Spacer circles
            if(p+1 < length) {
              int midX = (int) (xValues[p]+xValues[p+1])/2;
              int midY = (int) (yValues[p]+yValues[p+1])/2;
              pushMatrix();
                translate(width/2, height/2);
                ellipse(midX, midY, CircleDia, CircleDia);
              popMatrix();
            }
          }
        } // time since change condition
        else {
          // Steady state once the fades finish.
          symColor = color(255,255,255,176);
          segmentColor = symColor;
        }
        
        strokeWeight(1);
        stroke(255);
        
        // Show circle when mouse over a particular point, or drag.
        if(!dragging) {
          // Hovered handles are drawn filled. Other handles are drawn only as outlines, and only
          // while recent activity keeps pointsActiveOld true.
          for (int i = 0; i < length; i++) {
            if(overCircle((int)xValues[i] + width/2, (int)yValues[i] + height/2, CircleDia) ) {
              pointsActive = true;
              CircStartTime = timeNow;
              pushMatrix();
                translate(width/2, height/2);
                fill(circleColor);
                stroke(circleStroke);
                ellipse(xValues[i], yValues[i], CircleDia, CircleDia);
              popMatrix();
            } else { 
              if (pointsActiveOld) {
                pushMatrix();
                  translate(width/2, height/2);
                  fill(emptyCircle);
                  stroke(circleStroke);
                  ellipse(xValues[i], yValues[i], mtCircleDia, mtCircleDia);
                popMatrix();
              }
            }
            
            //Spacer circles
            if(i+1 < length) {
              int midX = (int) (xValues[i]+xValues[i+1])/2;
              int midY = (int) (yValues[i]+yValues[i+1])/2;
              if(overCircle(midX + width/2, midY + height/2, CircleDia) ) {
                pointsActive = true;
                CircStartTime = timeNow;
                pushMatrix();
                  translate(width/2, height/2);
                  fill(circleColor); 
                  ellipse(midX, midY, CircleDia, CircleDia);
                popMatrix();
              } else {
                if (pointsActiveOld) {
                  pushMatrix();
                    stroke(circleStroke);
                    translate(width/2, height/2);
                    fill(emptyCircle);
                    ellipse(midX, midY, mtCircleDia, mtCircleDia);
                  popMatrix();
                }
              }
            }
          }
        } else { 
          // Drag and draw
          pointsActive = true;
          CircStartTime = timeNow;
          int dotX, dotY;
          
          // Point 0 stays on the vertical axis (the dot uses x = width/2), and its y is clamped so
          // that it never goes below the centre.
          if (MovePoint == 0) {
            dotX = width/2;
            if(mouseY < height/2) {
              yValues[MovePoint] = mouseY - height / 2;
              dotY = mouseY;
            } else {
              //stop y from passing 0 and going into the 3rd quadrant
              yValues[MovePoint] = 0;
              dotY = height/2;
            }
          } else {
            if (MovePoint == length-1) {  // Last point, kept on the 30-degree edge line
             float px = mouseX-width/2;
             float py = mouseY-height/2;
             // Projects onto the 30-degree line using only the mouse's y: py = -100 gives x ≈
             // 57.7, stored as 57. Below the centre, the point is pinned to the origin.
             float pxAlt = -py/sqrt(3);
             if (py > 0) {
               px = pxAlt = py = 0;
             }

             xValues[MovePoint] = (int) pxAlt;
             yValues[MovePoint] = (int) py;
             dotX = (int) (width/2 + pxAlt);
             dotY = (int) (height/2 + py);
            } else {
              // Interior points follow the mouse freely.
              xValues[MovePoint] = mouseX - width/2;
              yValues[MovePoint] = mouseY - height/2;
              dotX = mouseX;
              dotY = mouseY;
            }
          }
          fill(circleColor);
          ellipse(dotX, dotY, CircleDia, CircleDia);
        }
        //Clear and Save buttons
        fill(255, 255, 255, 128);
        text("Clear",530, 630);
        text("Save", 580, 630);
        
        if (overRect(525, 610, 40, 25)) {
          CircStartTime = timeNow;
          pointsActive = true;
          fill(255);
          text("Clear",530, 630);
        }
        if (overRect(575, 610, 40, 25)) {
          CircStartTime = timeNow;
          pointsActive = true;
          fill(255);
          text("Save",580, 630);
        }
        
        // Title text holds at alpha 128 for 8 s, then loses one step per 20 ms, reaching 1 near
        // 10540 ms, when it stops being drawn.
        if (timeNow - InitTime < 10540) {
          time_since_change = 0;
          float elapsed = timeNow - InitTime;
          if(elapsed > 8000) {
            time_since_change = (int) ((elapsed-8000) / 20);
          }
          fill(255, 255, 255, 128 - time_since_change);
          textFont(font_MB48, 48);
          text("Snowflake 2.0", 10, 40);
          textFont(font_MB24, 20);
          text("Northwind Design Studio", 425, 25);
          text("www.northwind.example", 450, 42);
          fill(255);
        }
    }
    public static void main(String[] args) {
        // Starts the sketch by class name with a grey window background.
        PApplet.main(new String[] { "--bgcolor=#c0c0c0", "snowflake2" });
    }
}
