// Script socklet "Echo": greets the client by name and sends each command back to it.
function onConnect(client){
  client.send("+OK Echo " + client.getUserName());
  return true;
}
function onCommand(client, command){
  client.send(command);
  return true;
}
