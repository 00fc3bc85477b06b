/*
 * Speaks a workout summary by playing WAV clips in sequence on its own thread: the speed with a
 * kilometers-per-hour clip, the calories with a burned-calories clip, then the distance in meters
 * or in kilometers and meters. The constructor splits each positive value into place-value parts.
 * run reads those parts from the highest place down and sends each to playNumber, except that when
 * the tens part is 10 and the ones part is not zero, it sends the ones part to playTeen for the
 * eleven-to-nineteen clip. Each clip is loaded from a bundled resource, started, waited on for its
 * duration and closed, with the player and mediaStream fields reused for the next one. Call start
 * to begin; values of zero or less are not announced.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SpeechAnnouncer implements Runnable{
  /**
   * Number of decimal digits in the speed, or 0 when the speed was not positive; run announces the
   * speed only when this is above 0.
   */
  public int speedCount;
  public int distanceCount;
  public int calorieCount;

  /**
   * Digit parts from the lowest place up, each scaled by its place value: a speed of 215 gives {5,
   * 10, 200, 0, 0}.
   */
  private int[] speedDigits;
  private int[] calorieDigits;
  private int[] distanceDigits;
  private Player player = null;
  /**
   * Set only for a positive distance; run compares it with 999 to choose between meters and
   * kilometers.
   */
  public int distance;
  /**
   * Created by start to run the announcement.
   */
  public Thread thread;
 
  public InputStream mediaStream = null;

  /**
   * Only positive arguments set their count and array; any other value leaves the count at 0 and
   * the array null, and run then skips that part.
   */
  public SpeechAnnouncer(int speed,int calories,int distance){
  
    // Peels off the lowest digit each pass and scales it by MathUtils.pow(10, calorieCount). For
    // 215 the passes give 5, then 1 times 10 = 10, then 2 times 100 = 200, and calorieCount ends
    // at 3. The array has five slots, so values up to 99999 fit.
    if (calories>0){
      calorieCount = 0;
      // Unused slots stay 0, so reading index 1 for a one-digit value sees 0 and takes the plain
      // path in run.
      calorieDigits = new int[5]; 
      while (calories>0){
        int remainder = calories % 10;
        calorieDigits[calorieCount] = (int)(remainder*MathUtils.pow(10,calorieCount));
        calories = calories/10;
        calorieCount++;
      }
    }
    
    if (speed>0){
      speedCount = 0;
      speedDigits = new int[5]; 
      while (speed>0){
        int remainder = speed % 10;
        speedDigits[speedCount] = (int)(remainder*MathUtils.pow(10,speedCount));
        speed = speed/10;
        speedCount++;
      }
    }
    
    if (distance>0){ 
      this.distance=distance;
      distanceCount = 0;
      // Six slots, one more than for speed and calories, so distances up to 999999 fit.
      distanceDigits = new int[6]; 
      while (distance>0){
        int remainder = distance % 10;
        distanceDigits[distanceCount] = (int)(remainder*MathUtils.pow(10,distanceCount));
        distance = distance/10;
        distanceCount++;
      }      
    }
  }

  public final void start() {
    // Starts the thread only once; a second call finds thread set and does nothing.
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }
  
  public final void run(){
    try{
      if (speedCount>0){
        mediaStream = getClass().getResourceAsStream("/sounds/speed.wav");
        player = Manager.createPlayer(mediaStream, "audio/x-wav");
        player.realize();
        player.prefetch();
        player.start();
        // getDuration is in microseconds, so dividing by 1000 gives the sleep in milliseconds.
        // Sleeping for the clip length keeps the next clip from overlapping it. An unknown
        // duration of -1 divides to 0, so there is no wait.
        Thread.sleep(player.getDuration()/1000);
        player.close();
        
        // A tens part of 10 with a nonzero ones part is spoken as one teen word. For 215 this
        // plays 200 from index 2, skips index 1 and calls playTeen(5) for fifteen. For 210 the
        // ones part is 0, so the plain loop plays 200 and 10, and playNumber passes over the 0.
        if(speedDigits[1]==10 && speedDigits[0]!=0)
        {
          for (int i=speedCount-1;i>=2;i--){
            playNumber(speedDigits[i]);
          }
          
          playTeen(speedDigits[0]);
        }
        else{
          for (int i=speedCount-1;i>=0;i--){
            playNumber(speedDigits[i]);
          }
        }
        
        mediaStream = getClass().getResourceAsStream("/sounds/kilometers per hour.wav");
        player = Manager.createPlayer(mediaStream, "audio/x-wav");
        player.realize();
        player.prefetch();
        player.start();
        // The extra 500 ms leaves a pause before the next announcement.
        Thread.sleep(player.getDuration()/1000+500);
        player.close();
        
      }
      
      if (calorieCount>0){
        // Same teen rule as for speed: 13 calories gives {3, 10} and plays only playTeen(3).
        if(calorieDigits[1]==10 && calorieDigits[0]!=0)
        {
          for (int i=calorieCount-1;i>=2;i--){
            playNumber(calorieDigits[i]);
          }
          
          playTeen(calorieDigits[0]);
        }
        else{
          for (int i=calorieCount-1;i>=0;i--){
            playNumber(calorieDigits[i]);
          }
        }
        
        mediaStream = getClass().getResourceAsStream("/sounds/burned calories.wav");
        player = Manager.createPlayer(mediaStream, "audio/x-wav");
        player.realize();
        player.prefetch();
        player.start();
        Thread.sleep(player.getDuration()/1000+500);
        player.close();
      }
      
      if (distanceCount>0){
        
        mediaStream = getClass().getResourceAsStream("/sounds/distance.wav");
        player = Manager.createPlayer(mediaStream, "audio/x-wav");
        player.realize();
        player.prefetch();
        player.start();
        Thread.sleep(player.getDuration()/1000  );
        player.close();
        
        // Distances above 999 are spoken as whole kilometers, then any remaining meters.
        if (distance>999){
          int[] divided = new int[3];
          int[] thousands = new int[2];
          // Four digits: the thousands part divided by 1000 is the kilometer count 1 to 9, so 3250
          // gives 3000 / 1000 = 3.
          if (distanceCount==4){
            thousands[0] = (distanceDigits[3]/1000);
            
            playNumber(thousands[0]);
          }
          else if (distanceCount==5){
            // Five digits: 12345 gives thousands[1] = 10000 / 1000 = 10 and thousands[0] = 2, so
            // the teen rule plays twelve. 25000 gives 20 and 5, which are played in turn.
            thousands[0] = (distanceDigits[3]/1000);
            thousands[1] = (distanceDigits[4]/1000);
          
            if(thousands[1]==10 && thousands[0]!=0)
            {
              playTeen(thousands[0]);
            }
            else{
              playNumber(thousands[1]);
              playNumber(thousands[0]);
            }
          }
          
          mediaStream = getClass().getResourceAsStream("/sounds/kilometers.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          Thread.sleep(player.getDuration()/1000);
          player.close();
          
          // The lowest three parts are the meters left over, so 3250 gives {0, 50, 200}.
          divided[0] = distanceDigits[0];
          divided[1] = distanceDigits[1];
          divided[2] = distanceDigits[2];
          
          // The "and" clip and the meters follow only when that remainder is nonzero, so 3000 ends
          // after the kilometers clip.
          if (divided[0]!=0 || divided[1]!=0 || divided[2]!=0){
            mediaStream = getClass().getResourceAsStream("/sounds/and.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            Thread.sleep(player.getDuration()/1000);
            player.close();
            
            
            // For a remainder such as 215 ({5, 10, 200}) this plays the hundreds part once, since
            // the loop runs only for j = 2, then the teen clip for the ones part.
            if(divided[1]==10 && divided[0]!=0)
            {
              for (int j=2;j>=2;j--){
                playNumber(divided[2]);
              }
              
              playTeen(divided[0]);
            }
            else{
              // Plays hundreds, tens and ones in that order; zero parts have no clip and are
              // passed over by playNumber.
              for (int j=2;j>=0;j--){
                playNumber(divided[j]);
              }
            }
            
            mediaStream = getClass().getResourceAsStream("/sounds/meters.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            Thread.sleep(player.getDuration()/1000);
            player.close();
          }
        }
        else{
          // Under 1000 meters the same teen rule as for speed applies: 850 plays 800 and 50,
          // passes over 0, then the meters clip.
          if(distanceDigits[1]==10 && distanceDigits[0]!=0)
          {
            for (int i=distanceCount-1;i>=2;i--){
              playNumber(distanceDigits[i]);
            }
            
            playTeen(distanceDigits[0]);
          }
          else{
            for (int i=distanceCount-1;i>=0;i--){
              playNumber(distanceDigits[i]);
            }
          }
          
          mediaStream = getClass().getResourceAsStream("/sounds/meters.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          Thread.sleep(player.getDuration()/1000);
          player.close();
        }
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
   
  }
  
  /**
   * Plays one clip for a place-value part: 1 to 10, whole tens, whole hundreds, or 1000 to 5000. A
   * 0 or any other value, such as 6000, has no clip and is passed over.
   */
  private void playNumber(int i){
    try{
      // Each matched case leaves player started on its clip; the wait and close below then finish
      // it.
      switch (i){
          case 1:
            mediaStream = getClass().getResourceAsStream("/sounds/1.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 2:
            mediaStream = getClass().getResourceAsStream("/sounds/2.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 3:
            mediaStream = getClass().getResourceAsStream("/sounds/3.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 4:
            mediaStream = getClass().getResourceAsStream("/sounds/4.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 5:
            mediaStream = getClass().getResourceAsStream("/sounds/5.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 6:
            mediaStream = getClass().getResourceAsStream("/sounds/6.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 7:
            mediaStream = getClass().getResourceAsStream("/sounds/7.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 8:
            mediaStream = getClass().getResourceAsStream("/sounds/8.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 9:
            mediaStream = getClass().getResourceAsStream("/sounds/9.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 10:
            mediaStream = getClass().getResourceAsStream("/sounds/10.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 20:
            mediaStream = getClass().getResourceAsStream("/sounds/20.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 30:
            mediaStream = getClass().getResourceAsStream("/sounds/30.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 40:
            mediaStream = getClass().getResourceAsStream("/sounds/40.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 50:
            mediaStream = getClass().getResourceAsStream("/sounds/50.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 60:
            mediaStream = getClass().getResourceAsStream("/sounds/60.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 70:
            mediaStream = getClass().getResourceAsStream("/sounds/70.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 80:
            mediaStream = getClass().getResourceAsStream("/sounds/80.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 90:
            mediaStream = getClass().getResourceAsStream("/sounds/90.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 100:
            mediaStream = getClass().getResourceAsStream("/sounds/100.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 200:
            mediaStream = getClass().getResourceAsStream("/sounds/200.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.start(); 
            player.realize();
            player.prefetch();
            break;
            
          case 300:
            mediaStream = getClass().getResourceAsStream("/sounds/300.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 400:
            mediaStream = getClass().getResourceAsStream("/sounds/400.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 500:
            mediaStream = getClass().getResourceAsStream("/sounds/500.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 600:
            mediaStream = getClass().getResourceAsStream("/sounds/600.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 700:
            mediaStream = getClass().getResourceAsStream("/sounds/700.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 800:
            mediaStream = getClass().getResourceAsStream("/sounds/800.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 900:
            mediaStream = getClass().getResourceAsStream("/sounds/900.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 1000:
            mediaStream = getClass().getResourceAsStream("/sounds/1000.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 2000:
            mediaStream = getClass().getResourceAsStream("/sounds/2000.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 3000:
            mediaStream = getClass().getResourceAsStream("/sounds/3000.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 4000:
            mediaStream = getClass().getResourceAsStream("/sounds/4000.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;
            
          case 5000:
            mediaStream = getClass().getResourceAsStream("/sounds/5000.wav");
            player = Manager.createPlayer(mediaStream, "audio/x-wav");
            player.realize();
            player.prefetch();
            player.start();
            break;

          default:
            // Returns before the wait and close, so an unmatched part touches no player.
            return;
        }
        
        // Waits out the clip in milliseconds, as in run, so parts are spoken one after another.
        Thread.sleep(player.getDuration()/1000);
        
        player.close();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }catch (IOException e) {
      e.printStackTrace();
    }catch(MediaException e){
      e.printStackTrace();
    }
  }
   
  /**
   * Plays the eleven-to-nineteen clip for a ones digit of 1 to 9. Callers pass only nonzero ones
   * parts, or a kilometer digit from 1 to 9, so 3 plays the thirteen clip.
   */
  private void playTeen(int i){
    try{
      switch (i){  
        case 1:
          mediaStream = getClass().getResourceAsStream("/sounds/11.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
          
        case 2:
          mediaStream = getClass().getResourceAsStream("/sounds/12.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
          
        case 3:
          mediaStream = getClass().getResourceAsStream("/sounds/13.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
          
        case 4:
          mediaStream = getClass().getResourceAsStream("/sounds/14.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
          
        case 5:
          mediaStream = getClass().getResourceAsStream("/sounds/15.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
          
        case 6:
          mediaStream = getClass().getResourceAsStream("/sounds/16.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
          
        case 7:
          mediaStream = getClass().getResourceAsStream("/sounds/17.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
          
        case 8:
          mediaStream = getClass().getResourceAsStream("/sounds/18.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
          
        case 9:
          mediaStream = getClass().getResourceAsStream("/sounds/19.wav");
          player = Manager.createPlayer(mediaStream, "audio/x-wav");
          player.realize();
          player.prefetch();
          player.start();
          break;
 
      }
      
      // Waits only when a clip was matched; the close below still runs for any value.
      if (i>0)
      Thread.sleep(player.getDuration()/1000);
      player.close();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }catch (IOException e) {
      e.printStackTrace();
    }catch(MediaException e){
      e.printStackTrace();
    }
  }
}
