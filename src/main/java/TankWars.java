/*
 * A MIDlet that shows a title form with Start and Exit commands, switches to an animation canvas
 * on Start, and keeps three integer scores (present, last, best) in a record store, one int per
 * record with ids 1 to 3. On Start it tries to open the store without creating it, and if that
 * fails it creates the store and seeds three records of 1. After a game, a caller passes the score
 * to RRScore and then calls RMSScore. RMSScore opens the store, reads the old scores into fields,
 * computes and writes the new array, closes the store and shows the result in an alert.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The MIDlet must extend the javax.microedition.midlet.MIDlet class
public class TankWars extends MIDlet implements CommandListener {
    

    //  Screen elements: Canvas, Form, Alert
     private Form fmMain; 
        
    //  Navigation elemets: Command, Commandlistener
    private Command cmExit;
    private Command cmStart;
    private Command cmBack;
       
    //The canvas to paint the animation on
    private TWAnimationCanvas canvas;
    /**
     * Holds the store opened by openRecStore or openRecStoreCreate; the read and write methods
     * assume it is open until closeRecStore runs.
     */
    private RecordStore TW_rs=null;
    static final String REC_STORE = "TankWarsUserScores" ;
    /**
     * Filled by readStream so that index i holds record id i+1.
     */
    private int[] scoreArray;
    /**
     * Holds {present, last, best}; writeStream saves it back as records 1, 2 and 3.
     */
    private int [] TheScore;
    private int bestScore;
    private int lastScore;
    private int presentScore;
    private int gameScore;
    private Alert alAlert;
    /**
     * Starts true and is set false only when an open fails; the Start handler reads it to decide
     * whether to create and seed the store.
     */
    private boolean storeExists=true;
    /**
     * Counts Start presses: the first press rewrites the form text, and later presses restart the
     * canvas.
     */
    int gameCounter=0;
    
    // The MIDlet's constructor method
    public TankWars() {
        display = Display.getDisplay(this);
          
        canvas = new TWAnimationCanvas(this);
        
        fmMain= new Form("Tank Wars");
        cmStart = new Command("Start", Command.SCREEN, 1);
        cmExit = new Command("Exit", Command.EXIT, 1);
        
        try {
            Image logo = Image.createImage("/smallLogo2.png");
            fmMain.append(new ImageItem(null, logo, ImageItem.LAYOUT_CENTER, null));
        }
        catch(Exception e) {
            System.out.println("error with image load: "+e);
        }
          
        // With the logo loaded, the form holds the logo at index 0 and this text at index 1, the
        // layout the first Start press deletes.
        fmMain.append("Tank Wars. (Version 1.0)"+" \u00a9 Sample Works");
            
        fmMain.addCommand(cmStart);
        fmMain.addCommand(cmExit);
        fmMain.setCommandListener(this);
        // Both arrays hold three entries, one per stored record.
        scoreArray=new int[3];
        TheScore=new int[3];
     }
    
    private Display display;
    
    public void startApp() {
      
        display.setCurrent(fmMain);
     
    }
    
    public void CloseApp() {
        display.setCurrent(fmMain);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {}

    public void commandAction(Command c, Displayable s) {
        if (c == cmExit){
            
            destroyApp(false);
           /*The MIDlet essentially asks the application management software to shut down the MIDlet*/
            notifyDestroyed();            
        }
        else if(c == cmStart){
            
        display.setCurrent(canvas);
        canvas.repaint();
           
            // A non-creating open fails on first run, so the store is then created with three
            // records of 1, giving ids 1, 2 and 3 for writeStream's setRecord calls.
            openRecStore();
            if(storeExists==false)
            {
                for(int i=0; i<3; i++){
                    TheScore[i]=1;
                }
                openRecStoreCreate();
                writeFirstData(TheScore);
                closeRecStore();
            }
            else
            {   
                closeRecStore();
            }
            
            if(gameCounter==0){
            
            // Index 1 is deleted before index 0 because removing index 0 first would shift the
            // text item down to index 0.
            fmMain.delete(1);
            fmMain.delete(0);
            fmMain.append("www.publisher.example presents"+" Tank Wars. (Version 1.0)"+" \u00a9 Sample Works");
            }
            gameCounter=gameCounter+1;
            // The first press only shows the canvas; from the second press on, the canvas is
            // restarted explicitly.
            if(gameCounter>1)
            {
                canvas.reStartSA();
                canvas.showNotify();
            }
              
           }
     
    }
    
    public void displayScore(){
            
            // lastScore is record 2 as read before this game's write, and TheScore[2] is the newly
            // computed best.
            alAlert = new Alert("Score",("Present_Score."+gameScore+" Last_Score."+lastScore+" Best_Score."+TheScore[2])  , null, null);
            // The alert stays until it is dismissed, and the display then returns to fmMain.
            alAlert.setTimeout(Alert.FOREVER);                
            display.setCurrent(alAlert, fmMain);
        }
    public void openRecStoreCreate(){
        
        try{
            // Passing true creates the store if it is absent.
            TW_rs = RecordStore.openRecordStore(REC_STORE, true);
            storeExists=true;
       }catch(Exception e){
           storeExists=false;
           System.out.println(" there is an error in openRecStoreCreate:  " + e);
       }
    
    }
    public void writeFirstData(int[] Array){
        
         try{
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            DataOutputStream dStream = new DataOutputStream(bStream);

            // Each int goes into its own record: writeInt puts 4 bytes in the buffer, addRecord
            // stores them, and reset empties the buffer so the next record holds only the next
            // int.
            for (int i=0; i<Array.length; i++)
            {
                dStream.writeInt(Array[i]);
                dStream.flush();
                byte[] data = bStream.toByteArray();
                TW_rs.addRecord(data, 0, data.length);
                bStream.reset();
            }

            bStream.close();
            dStream.close();
       }catch(Exception e){
           System.out.println(" there is an error in write streams1:  " + e);
       }
    }
    /**
     * Only keeps the score; RMSScore does the reading, writing and display.
     */
    public void RRScore(int score){
        gameScore = score;
    }
    
    /**
     * Order matters: the old scores must be read before calculateScore writes over records 1 to 3,
     * and the store must be closed before the alert replaces the screen.
     */
    public void RMSScore(){
        openRecStore();
        readStream();
        calculateScore();
        writeScores();
        closeRecStore();
        displayScore();
    }
    
    public void openRecStore(){
         try{
            TW_rs = RecordStore.openRecordStore(REC_STORE, false);
            
       }catch(Exception e){
           storeExists=false;
           
       }
    }
    
    public void closeRecStore(){
         try{
            TW_rs.closeRecordStore();
       }catch(Exception e){
            System.out.println(" there is an error closing  the RMS:  " + e);
       }
    }
    public void writeScores(){
                
        // Sets the present slot to gameScore, the value calculateScore already stored, without
        // writing to the record store.
        TheScore[0]=gameScore;
    }
    
    public void writeStream(int[] Array){
        
         try{
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            DataOutputStream dStream = new DataOutputStream(bStream);
            
            for (int i=0; i<Array.length; i++)
            {
                dStream.writeInt(Array[i]);
                dStream.flush();
                byte[] data = bStream.toByteArray();
               
              // Array index i maps to record id i+1, matching the ids writeFirstData created; a
              // missing record makes setRecord throw, which the catch below reports.
              TW_rs.setRecord((i+1), data, 0, data.length);

                bStream.reset();
            }
            bStream.close();
            dStream.close();
       }catch(Exception e){
           System.out.println(" there is an error in write streams:  " + e);
       }
    }
    
    public void readStream(){
        
        
        try{
        // The 50-byte buffer is reused for every record. getRecord copies the record's 4 bytes to
        // offset 0, and reset moves the stream back to its start, so each readInt sees the new
        // bytes; for example, bytes 0,0,0,8 read as 8.
        byte[] word = new byte[50];
        
        ByteArrayInputStream bStream= new ByteArrayInputStream(word);
        DataInputStream aStream= new DataInputStream(bStream);
        
        // With more than three records, scoreArray overflows and the catch is reached before the
        // fields below are assigned, so they keep their earlier values.
        for(int i = 1; i <= TW_rs.getNumRecords(); i++) 
        {
            TW_rs.getRecord(i, word, 0);
            scoreArray[i-1]=aStream.readInt();
            bStream.reset();

        }
           presentScore=scoreArray[0];
           lastScore=scoreArray[1];
           bestScore=scoreArray[2];
           
            bStream.close();
            aStream.close();
            
        }catch(Exception e){
        System.out.println(" there is an error in read streams1:  " + e);
        }
    }
    //builds the present, last and best score array and stores it
    public void calculateScore(){
            presentScore=gameScore;
            TheScore[0]=gameScore;
            // Last score is set to the present score for the next game; lastScore keeps the
            // previous game's value for the alert. For example, gameScore 5 and stored best 8 give
            // {5, 5, 8}.
            TheScore[1]=gameScore;
            
            
        // For example, gameScore 12 and bestScore 8 store 12; a tie keeps bestScore, which is the
        // same value.
        if(gameScore>bestScore)
            {
            TheScore[2]=gameScore;
            }
        else
        {
            TheScore[2]=bestScore;
            }
        // Writes through TW_rs, so this call must come after openRecStore and before
        // closeRecStore.
        writeStream(TheScore);
    
    }
}
