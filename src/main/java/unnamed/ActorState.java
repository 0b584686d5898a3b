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
  * spriteIds and spriteX each hold nine entries. grid stays null until it is assigned.
  */
 public byte[] hasItem = new byte[9];
 public int[] itemCount = new int[9]; 
 public byte[][] waypoints;
  
 public ActorState()
   {
     enemyKind=0; 
   }  
  
}
