package unnamed;

public final class ActorState
{
     
 public int ammo, lives, score, speed, reload, bonus=0, healthLeft;   
 public int maxHealth=100;
 public int cooldown, width, height;  
 public int ticks=0, target; 
 public byte direction, frame, target2;
 public byte state=0, flagA=0, flagB=0;
 public byte hits=0, layer, phase, combo;
 public int timer=0, pending=0;  
 /**
  * spriteIds and spriteX each hold nine entries. grid stays null until it is assigned.
  */
 public byte[] spriteIds = new byte[9];
 public int[] spriteX = new int[9]; 
 public byte[][] grid;
  
 public ActorState()
   {
     lives=0; 
   }  
  
}
