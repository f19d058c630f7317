// Stand-in for the Lands API's Nation (a group of lands).
package me.selsarel.lands.api.nation;

import java.util.Collection;

import me.selsarel.lands.api.MemberHolder;
import me.selsarel.lands.api.land.Land;

public interface Nation extends MemberHolder {
    Collection<Land> getLands();
}
