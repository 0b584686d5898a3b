package unnamed;

/**
 * Element type of GameWorld's thirteen-slot array, which nothing fills.
 */
public final class Entity
{
}
