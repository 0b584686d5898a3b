package unnamed;

public final class ActorState
{
     
 public int targetIndex, enemyKind, facing, climbFrame, prevX, turnDelay=0, healthLeft;   
 public int burstShots=100;
 public int prevY, x, y;  
 public int alertTicks=0, patrolBackward; 
 public byte walkStep, lifeState, selectedItem;
 public byte onScreen=0, climbing=0, climbTransform=0;
 public byte followsLeader=0, chasesTarget, patrolMode, waypointIndex;
 public int throwTimer=0, room=0;  
 /**
  * hasItem (non-zero when the slot is owned) and itemCount (the slot's count) each hold nine
  * entries, one per item slot (0..7 used). waypoints holds an enemy's patrol cells (column, row
  * and a byte nothing reads) and stays null until it is assigned.
  */
 public byte[] hasItem = new byte[9];
 public int[] itemCount = new int[9]; 
 public byte[][] waypoints;
  
 public ActorState()
   {
     enemyKind=0; 
   }  
  
}
